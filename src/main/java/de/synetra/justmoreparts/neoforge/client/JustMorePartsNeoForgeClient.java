/*
 * Client-side NeoForge entry, loaded only on the physical client because of dist = Dist.CLIENT. It
 * runs JustMorePartsClient.init and relays the end of each client tick to
 * JmpClientEvents.TICK_END.
 */
package de.synetra.justmoreparts.neoforge.client;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.justmoreparts.client.JustMorePartsClient;
import de.synetra.justmoreparts.core.client.JmpClientEvents;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client-only NeoForge-Einstieg. */
@Mod(value = JustMoreParts.MOD_ID, dist = Dist.CLIENT)
public final class JustMorePartsNeoForgeClient {

    public JustMorePartsNeoForgeClient(IEventBus modBus, ModContainer container) {
        JustMorePartsClient.init();

        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> {
            // Fetched on every tick and passed to the facade listeners, so listeners need not look
            // it up themselves.
            Minecraft minecraft = Minecraft.getInstance();
            JmpClientEvents.TICK_END.fire(l -> l.accept(minecraft));
        });
    }
}
