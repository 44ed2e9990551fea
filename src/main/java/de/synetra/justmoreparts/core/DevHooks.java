package de.synetra.justmoreparts.core;

import de.synetra.justmoreparts.JustMoreParts;

/**
 * Einziger Eintrittspunkt für die Entwicklertests ({@code de.synetra.justmoreparts.dev}).
 *
 * <p>Die Entwicklerklassen werden nur per Reflexion geladen. Fehlen sie im Klassenpfad,
 * wird die Entwicklerschicht schlicht nicht aktiviert, statt den Ladevorgang abzubrechen.
 */
public final class DevHooks {

    public static final String COMMON = "de.synetra.justmoreparts.dev.DevBootstrap";
    public static final String CLIENT = "de.synetra.justmoreparts.dev.client.DevClientBootstrap";

    private DevHooks() {}

    /** Ob irgendein Entwicklertestmodus angefordert ist. */
    public static boolean requested() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case. The
        // webexport property counts as soon as it is set, even to an empty value.
        return Boolean.getBoolean("justmoreparts.selftest")
            || Boolean.getBoolean("justmoreparts.smoketest")
            || Boolean.getBoolean("justmoreparts.serversmoke")
            || System.getProperty("justmoreparts.webexport") != null;
    }

    /** Startet den seitenunabhängigen Entwickler-Bootstrap. */
    public static void common() {
        run(COMMON);
    }

    /** Startet den Client-Entwickler-Bootstrap. */
    public static void client() {
        run(CLIENT);
    }

    private static void run(String bootstrap) {
        Class<?> hooks = find(bootstrap);
        if (hooks == null) {
            // A missing bootstrap is only reported when a dev mode was requested. In either case
            // loading continues without the dev layer.
            if (requested()) {
                JustMoreParts.LOG.error(
                    "JMP-Entwicklertests angefordert, aber {} fehlt im Klassenpfad "
                        + "(Release-Jar enthält sie nicht)", bootstrap
                );
            }
            return;
        }
        try {
            // init is looked up as a public method with no arguments and called without a
            // receiver, so it must be static. Reflective failures, including exceptions thrown by
            // init itself, abort startup.
            hooks.getMethod("init").invoke(null);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(
                "JMP-Entwicklertests konnten nicht starten: " + bootstrap, error
            );
        }
    }

    private static Class<?> find(String name) {
        try {
            // Passing true runs the bootstrap's static initializer here. LinkageError is caught as
            // well, so a class that is present but fails to link is treated like a missing one.
            return Class.forName(name, true, DevHooks.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError error) {
            return null;
        }
    }
}
