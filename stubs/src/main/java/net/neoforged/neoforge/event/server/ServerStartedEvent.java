// Stand-in for NeoForge's ServerStartedEvent (net.neoforged.neoforge.event.server).
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Posted after the server has started. */
public class ServerStartedEvent extends Event {

    private final MinecraftServer server;

    public ServerStartedEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
