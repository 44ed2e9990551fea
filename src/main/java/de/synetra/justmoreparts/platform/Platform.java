package de.synetra.justmoreparts.platform;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.SortedMap;

import net.minecraft.resources.Identifier;

/**
 * Schmaler Plattform-Vertrag, loader-seitig implementiert.
 */
public interface Platform {

    /** Loader-Name. */
    String name();

    boolean isModLoaded(String modId);

    Optional<String> modVersion(String modId);

    /** Dev-Umgebung? */
    boolean isDevelopment();

    /** Spielverzeichnis. */
    Path gameDir();

    /** Konfig-Verzeichnis. */
    Path configDir();

    /**
     * Ressourcen-Dateien eines Mods unter {@code directory}, die auf {@code suffix}
     * enden, als Pfad→Bytes-Map sortiert nach Pfad.
     */
    SortedMap<String, byte[]> readModResources(String modId, String directory, String suffix);

    /**
     * Identifier der Kreativ-Tabs in Loader-Sortierung. Standardmäßig leer.
     */
    default List<Identifier> sortedCreativeTabs() {
        // Loaders that do not override this report no tab order. Callers must handle an empty list
        // rather than expect every tab.
        return List.of();
    }
}
