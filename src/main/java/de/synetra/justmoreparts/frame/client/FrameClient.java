package de.synetra.justmoreparts.frame.client;

import de.synetra.propwash.api.client.PropwashClientApi;

/** Meldet die Rahmen-Szene in Propwash' Flugschule an. */
public final class FrameClient {
    private static boolean initialized;

    private FrameClient() {}

    /** Meldet die Propwash-Erweiterung einmalig an. */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        // The flag is set before registering, so the scene factory is registered at most once. If
        // registration throws, later calls do not retry.
        initialized = true;
        PropwashClientApi.registerFlightSchoolScene(FrameShapesScene::create);
    }
}
