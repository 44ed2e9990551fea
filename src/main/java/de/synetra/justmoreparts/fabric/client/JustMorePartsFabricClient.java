/*
 * Client counterpart: runs shared client setup, then on every end of a client tick passes the
 * client instance to JmpClientEvents.TICK_END listeners through fire.
 */
package de.synetra.justmoreparts.fabric.client;

import de.synetra.justmoreparts.client.JustMorePartsClient;
import de.synetra.justmoreparts.core.client.JmpClientEvents;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class JustMorePartsFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        JustMorePartsClient.init();
        ClientTickEvents.END_CLIENT_TICK.register(client ->
                JmpClientEvents.TICK_END.fire(l -> l.accept(client)));
    }
}
