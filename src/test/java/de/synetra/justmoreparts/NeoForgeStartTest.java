/*
 * Boots the mod through TestHost's NeoForge path: ModList constructs the common and then the
 * client @Mod class for the client dist, and RegisterCommandsEvent and ServerStartedEvent are then
 * posted on NeoForge.EVENT_BUS. The tests check that this path registers the same catalog as the
 * Fabric one, wires the /jmp commands and forwards game-bus lifecycle events to the loader-neutral
 * hooks. They also check that the Platform service reports NeoForge values. TestHost returns early
 * once a server exists, so these checks assume the NeoForge boot was the first in the JVM.
 */
package de.synetra.justmoreparts;

import static de.synetra.justmoreparts.TestHost.dev;
import static de.synetra.justmoreparts.TestHost.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.synetra.justmoreparts.core.JmpEvents;
import de.synetra.justmoreparts.core.client.JmpClientEvents;
import de.synetra.justmoreparts.platform.Platform;
import de.synetra.justmoreparts.platform.Services;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.client.PropwashClientApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 2 (and the NeoForge side of job 20): the @Mod classes, events through NeoForge.EVENT_BUS. */
class NeoForgeStartTest {

    @BeforeAll
    static void start() {
        TestHost.startNeoForge();
    }

    @Test
    void job2NeoForgeStartAndGameBusEvents() throws Exception {
        // Reuses the Fabric test's catalog scan as the reference count, since both loaders read
        // the same resources.
        int files = FabricStartTest.catalogFiles().size();
        assertEquals(files, FabricStartTest.ofMod(PropwashApi.parts().all().keySet()).size());
        // The same start log line as on Fabric, tagged with NeoForge; bootLog is the captured
        // System.err of the boot.
        assertTrue(TestHost.bootLog.contains("(NeoForge): " + files + " Teile aus JSON, " + files + " Teil-Items, "
                + PropwashApi.loot().injections().size() + " Truhen-Einspeisungen"), TestHost.bootLog);
        assertFalse(TestHost.bootLog.contains("ERROR"), TestHost.bootLog);
        assertTrue(PropwashApi.extensionTabs().containsKey(JustMoreParts.MOD_ID));
        // The client @Mod class ran too.
        assertTrue(PropwashClientApi.scenes().containsKey("justmoreparts:sharing"));
        // Exactly one workbench extension, so the client class added its button once.
        assertEquals(1, PropwashClientApi.workbenchExtensions().size());
        // The commands came with RegisterCommandsEvent.
        TestHost.hold(TestHost.preset("bash5_6s"));
        String code = TestHost.run(dev, "/jmp code export").get(1);
        assertTrue(TestHost.run(dev, "/jmp code info " + code).contains("Buildable"));
        // Lifecycle events posted on the game bus reach the mod's hooks.
        List<Object> seen = new ArrayList<>();
        JmpEvents.SERVER_STARTED.register(s -> seen.add("started"));
        JmpEvents.SERVER_TICK_END.register(s -> seen.add(s == server ? "tick" : s));
        JmpEvents.SERVER_STOPPED.register(s -> seen.add(s == server ? "stopped" : s));
        JmpClientEvents.TICK_END.register(c -> seen.add(c == Minecraft.getInstance() ? "client" : c));
        // Posted after the boot's own ServerStartedEvent, so only the listeners registered just
        // above record these.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        // ClientTickEvent.Post carries no client, so the hook must be handed
        // Minecraft.getInstance().
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        assertEquals(List.of("started", "tick", "client", "stopped"), seen);
    }

    @Test
    void job20PlatformIsNeoForges() throws Exception {
        Platform platform = Services.PLATFORM;
        assertEquals("NeoForge", platform.name());
        assertTrue(platform.isModLoaded(JustMoreParts.MOD_ID));
        assertFalse(platform.isModLoaded("nomod"));
        assertEquals(Optional.of("1.0.0"), platform.modVersion(JustMoreParts.MOD_ID));
        assertEquals(Optional.empty(), platform.modVersion("nomod"));
        // Unlike the Fabric boot, this one reports that it is not a development environment.
        assertFalse(platform.isDevelopment());
        // Both paths are made absolute and normalized, so a relative or unnormalized game dir
        // still compares equal.
        assertEquals(TestHost.gameDir.toAbsolutePath().normalize(), platform.gameDir().toAbsolutePath().normalize());
        assertEquals(platform.gameDir().resolve("config"), platform.configDir());
        // Only the count is compared here; FabricStartTest checks names and bytes.
        assertEquals(FabricStartTest.catalogFiles().size(),
                platform.readModResources(JustMoreParts.MOD_ID, "data/justmoreparts/propwash/parts", ".json").size());
        assertTrue(platform.readModResources(JustMoreParts.MOD_ID, "data/justmoreparts/loot_table", ".json")
                .containsKey("inject/frame/epic.json"));
        assertTrue(platform.readModResources("nomod", "data", ".json").isEmpty());
    }
}
