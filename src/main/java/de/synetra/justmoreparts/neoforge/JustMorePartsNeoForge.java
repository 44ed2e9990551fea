/*
 * Acts as the NeoForge entry point: the loader constructs it, and it runs the shared
 * JustMoreParts.init. It then forwards server start, stop, end-of-tick and command registration
 * from the game bus to the loader-neutral JmpEvents and JmpCommands.
 */
package de.synetra.justmoreparts.neoforge;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.justmoreparts.command.JmpCommands;
import de.synetra.justmoreparts.core.JmpEvents;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * NeoForge-Mod-Einstieg — ruft {@link JustMoreParts#init()} auf und bindet die
 * NeoForge-Events an die Fassaden-Events.
 */
@Mod(JustMoreParts.MOD_ID)
public final class JustMorePartsNeoForge {

    public JustMorePartsNeoForge(IEventBus modBus, ModContainer container) {
        JustMoreParts.init();

        // These listeners go on the game event bus rather than modBus, because server and command
        // events are posted there.
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(ServerStartedEvent.class, e -> JmpEvents.SERVER_STARTED.fire(l -> l.accept(e.getServer())));
        bus.addListener(ServerStoppedEvent.class, e -> JmpEvents.SERVER_STOPPED.fire(l -> l.accept(e.getServer())));
        // Post runs after each server tick, which matches the end-of-tick facade event.
        bus.addListener(ServerTickEvent.Post.class, e -> JmpEvents.SERVER_TICK_END.fire(l -> l.accept(e.getServer())));

        // Runs on every command registration and passes the dispatcher, build context and
        // selection through unchanged.
        bus.addListener(RegisterCommandsEvent.class,
                e -> JmpCommands.register(e.getDispatcher(), e.getBuildContext(), e.getCommandSelection()));
    }
}
