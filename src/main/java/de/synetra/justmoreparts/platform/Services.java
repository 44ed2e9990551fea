package de.synetra.justmoreparts.platform;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Loader-Dienste: {@link #PLATFORM} ist die {@link Platform} des laufenden Loaders.
 */
public final class Services {

    /** Die Plattform des gestarteten Loaders. */
    public static final Platform PLATFORM = load();

    private Services() {}

    private static Platform load() {
        // Both loaders' implementations are registered in META-INF/services. One whose loader is
        // absent fails to construct (missing classes or no running loader) and is skipped.
        Iterator<Platform> it = ServiceLoader.load(Platform.class, Services.class.getClassLoader()).iterator();
        while (true) {
            try {
                if (!it.hasNext()) {
                    break;
                }
                return it.next();
            } catch (ServiceConfigurationError absent) {
                // Not this loader; try the next registered implementation.
            }
        }
        throw new IllegalStateException("Kein laufender Loader für " + Platform.class.getName());
    }
}
