/*
 * Connects Fabric's server lifecycle, tick and command-registration callbacks to the mod's
 * loader-independent event hubs and command registry. Shared setup runs first, then each Fabric
 * callback passes the server to listeners of the matching JmpEvents event through fire.
 */
package de.synetra.justmoreparts.fabric;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.justmoreparts.command.JmpCommands;
import de.synetra.justmoreparts.core.JmpEvents;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public final class JustMorePartsFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Shared setup runs before any Fabric callback below is registered.
        JustMoreParts.init();
        ServerLifecycleEvents.SERVER_STARTED.register(server ->
                JmpEvents.SERVER_STARTED.fire(l -> l.accept(server)));
        ServerLifecycleEvents.SERVER_STOPPED.register(server ->
                JmpEvents.SERVER_STOPPED.fire(l -> l.accept(server)));
        // Fabric raises this after each server tick's work, so SERVER_TICK_END listeners see the
        // finished tick.
        ServerTickEvents.END_SERVER_TICK.register(server ->
                JmpEvents.SERVER_TICK_END.fire(l -> l.accept(server)));
        // Runs whenever Fabric builds a command dispatcher, not just once.
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) ->
                        JmpCommands.register(dispatcher, registryAccess, environment));
    }
}
