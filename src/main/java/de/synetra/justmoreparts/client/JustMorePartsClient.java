/*
 * Client start-up: the first call sets the guard, then starts the frame client, share client,
 * flight-school links and client dev hooks in that order; any later call returns at once.
 */
package de.synetra.justmoreparts.client;

import de.synetra.justmoreparts.core.DevHooks;
import de.synetra.justmoreparts.frame.client.FrameClient;
import de.synetra.justmoreparts.share.client.ShareClient;

/**
 * Oeffentlicher Client-Einstieg. Der Guard macht {@link #init()} idempotent.
 */
public final class JustMorePartsClient {

    private static boolean initialized;

    private JustMorePartsClient() {
    }

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        FrameClient.init();
        ShareClient.init();
        SchoolLinks.init();
        DevHooks.client();
    }
}
