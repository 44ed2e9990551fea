// Stand-in for NeoForge's ClientTickEvent (net.neoforged.neoforge.client.event).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {

    /** Posted after the client has ticked. */
    public static class Post extends ClientTickEvent {
    }
}
