/*
 * Boots the mod once through TestHost's Fabric path, then checks what that start left in the
 * host's registries, event hooks, creative tab, import counter and platform service.
 * TestHost.startFabric runs the main and client entrypoints while capturing System.err, registers
 * commands and fires SERVER_STARTED. It keeps server, dev and client in static fields that every
 * test here reads. The sorted catalog file names under PARTS are the reference for part and item
 * registrations, and NeoForgeStartTest reuses catalogFiles and ofMod. All tests share one booted
 * host, so job18 calls TestHost.reset itself before it changes game mode and inventory.
 */
package de.synetra.justmoreparts;

import static de.synetra.justmoreparts.TestHost.bootLog;
import static de.synetra.justmoreparts.TestHost.client;
import static de.synetra.justmoreparts.TestHost.dev;
import static de.synetra.justmoreparts.TestHost.server;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.synetra.justmoreparts.client.SchoolLinks;
import de.synetra.justmoreparts.core.JmpEvents;
import de.synetra.justmoreparts.core.client.JmpClientEvents;
import de.synetra.justmoreparts.platform.Platform;
import de.synetra.justmoreparts.platform.Services;
import de.synetra.justmoreparts.share.ShareModule;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.build.ImportRequest;
import de.synetra.propwash.api.build.ImportStatus;
import de.synetra.propwash.api.build.PaintSpec;
import de.synetra.propwash.api.client.PropwashClientApi;
import de.synetra.propwash.api.client.WorkbenchExtension;
import de.synetra.propwash.api.event.PropwashEvents;
import de.synetra.propwash.api.part.PartKind;
import de.synetra.propwash.api.registry.ExtensionTab;
import de.synetra.propwash.api.registry.TabSection;
import de.synetra.propwash.guide.scene.Scene;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1, 3, 14, 17, 18 and 20 on Fabric: what the start registers, the hooks, the platform. */
class FabricStartTest {

    /**
     * Classpath folder of the mod's part JSON files; catalogFiles and both readModResources calls
     * in job20 resolve it from the resource root.
     */
    private static final String PARTS = "data/justmoreparts/propwash/parts";

    /**
     * Runs once for the class; startFabric returns at once when a server already exists, so later
     * calls reuse the same boot.
     */
    @BeforeAll
    static void start() {
        TestHost.startFabric();
    }

    /** The catalog files the mod ships, sorted. */
    static List<String> catalogFiles() throws IOException, URISyntaxException {
        // Converting the resource URL to a Path needs the parts folder to be a directory on the
        // file system; a missing folder makes getResource return null and fails here.
        Path dir = Path.of(FabricStartTest.class.getClassLoader().getResource(PARTS).toURI());
        try (Stream<Path> files = Files.list(dir)) {
            // Keeps only names ending in .json and sorts them, so a.json, notes.txt and b.json
            // give [a.json, b.json]; the sort lets job20 compare this list with the key order of a
            // SortedMap. The try block closes the directory stream that Files.list opened.
            return files.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".json")).sorted().toList();
        }
    }

    /**
     * Keeps only identifiers in the mod's own namespace, so entries from the host or other mods
     * cannot disturb the comparisons; the Set also collapses duplicates.
     */
    static Set<Identifier> ofMod(Collection<Identifier> ids) {
        return ids.stream().filter(id -> id.getNamespace().equals(JustMoreParts.MOD_ID)).collect(Collectors.toSet());
    }

    @Test
    void job1FabricStartRegistersEverything() throws Exception {
        // Cuts the five-character ".json" suffix to get each part id, so "deadcat_5.json" becomes
        // JustMoreParts.id("deadcat_5").
        Set<Identifier> files = catalogFiles().stream()
                .map(f -> JustMoreParts.id(f.substring(0, f.length() - 5))).collect(Collectors.toSet());
        Set<Identifier> parts = ofMod(PropwashApi.parts().all().keySet());
        // Set equality means every catalog file produced a registered part and no extra part
        // appeared in the namespace; the next line then demands exactly one part item per part.
        assertEquals(files, parts);
        assertEquals(parts, ofMod(PropwashApi.partItems().items()));
        assertEquals(JustMoreParts.REQUIRED_API, PropwashApi.requiredVersions().get(JustMoreParts.MOD_ID));
        assertTrue(PropwashApi.parts().chemistry(JustMoreParts.id("lihv_ss")).isPresent());
        // The loot injection count spans all namespaces and is kept for the boot log check below,
        // which must report the same total.
        int loot = PropwashApi.loot().injections().size();
        assertTrue(loot > 0);
        // The 22 presets here must match the size of the PRESETS section checked in
        // job17CreativeTab.
        assertEquals(22, PropwashApi.builds().presets().stream()
                .filter(p -> p.id().getNamespace().equals(JustMoreParts.MOD_ID)).count());
        assertTrue(PropwashApi.extensionTabs().containsKey(JustMoreParts.MOD_ID));
        // Exactly one listener may be registered, so a second registration of the import hook
        // during the start would fail this.
        assertEquals(1, PropwashEvents.BUILD_IMPORTED.listeners().size());
        // Client: scenes, the workbench button, the config tab, the links.
        assertTrue(PropwashClientApi.scenes().keySet().containsAll(List.of("justmoreparts:frames", "justmoreparts:sharing")));
        assertEquals(List.of(JustMoreParts.id("share_code")),
                PropwashClientApi.workbenchExtensions().stream().map(WorkbenchExtension::id).toList());
        // Each config tab entry is unwrapped with get() to read its id, and the list must hold
        // only the share code tab.
        assertEquals(List.of("justmoreparts:sharecode"),
                PropwashClientApi.configTabs().stream().map(f -> f.get().id()).toList());
        assertFalse(PropwashClientApi.partLinks().isEmpty());
        // The log line carries the real counts and the loader; nothing went wrong on the way.
        assertTrue(bootLog.contains("(Fabric): " + files.size() + " Teile aus JSON, " + files.size()
                + " Teil-Items, " + loot + " Truhen-Einspeisungen"), bootLog);
        assertFalse(bootLog.contains("ERROR"), bootLog);
    }

    @Test
    void job3LifecycleHooksReceiveServerAndClient() {
        // One list per hook records each argument, so the checks cover how often each hook fired
        // and with which object.
        List<Object> started = new ArrayList<>();
        List<Object> ticked = new ArrayList<>();
        List<Object> stopped = new ArrayList<>();
        List<Object> clientTicks = new ArrayList<>();
        // The listeners must be registered before the Fabric events below are invoked, or they
        // would miss them.
        JmpEvents.SERVER_STARTED.register(started::add);
        JmpEvents.SERVER_TICK_END.register(ticked::add);
        JmpEvents.SERVER_STOPPED.register(stopped::add);
        JmpClientEvents.TICK_END.register(clientTicks::add);
        // Invokes the Fabric events directly; each must reach the matching JmpEvents or
        // JmpClientEvents hook with the same server or client object.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        // Two end ticks must give two entries, so each Fabric tick is forwarded exactly once.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        assertEquals(List.of(server), started);
        assertEquals(List.of(server, server), ticked);
        assertEquals(List.of(server), stopped);
        assertEquals(List.of(client), clientTicks);
    }

    @Test
    void job14GuideScenesAndPartLinks() {
        // Every step of both guide scenes needs at least one cue; the scene id and step name go
        // into the failure message.
        for (String id : List.of("justmoreparts:frames", "justmoreparts:sharing")) {
            Scene scene = PropwashClientApi.scenes().get(id);
            assertFalse(scene.steps().isEmpty(), id);
            scene.steps().forEach(step -> assertFalse(step.cues().isEmpty(), id + " " + step.name()));
        }
        // Each kind is linked (by this mod) to exactly the scenes it belongs to.
        Map<PartKind, Set<String>> linked = new EnumMap<>(PartKind.class);
        // Inverts partLinks from scene to links into kind to scenes, counting only links whose
        // modId is this mod; TreeSet makes the comparison ignore order.
        PropwashClientApi.partLinks().forEach((scene, links) -> links.stream()
                .filter(link -> link.modId().equals(JustMoreParts.MOD_ID))
                .forEach(link -> link.kinds().forEach(kind -> linked.computeIfAbsent(kind, k -> new TreeSet<>()).add(scene))));
        for (PartKind kind : PartKind.values()) {
            // linked.get returns null for a kind no link mentions, and a TreeSet never equals
            // null, so this loop needs every PartKind linked to at least one scene.
            assertEquals(new TreeSet<>(SchoolLinks.scenes(kind)), linked.get(kind), kind.name());
        }
        assertTrue(linked.get(PartKind.FRAME).contains("justmoreparts:frames"));
    }

    @Test
    void job17CreativeTab() {
        ExtensionTab tab = PropwashApi.extensionTabs().get(JustMoreParts.MOD_ID);
        // The tab icon must be one of the mod's part items; orElseThrow fails the test when the
        // tab has no icon.
        assertTrue(PropwashApi.partItems().items().contains(tab.icon().orElseThrow()));
        assertEquals(List.of(TabSection.PRESETS, TabSection.FRAMES, TabSection.MOTORS, TabSection.PROPS,
                TabSection.STACKS, TabSection.BATTERIES, TabSection.VIDEO), tab.order());
        Map<TabSection, List<Identifier>> contents = tab.contents();
        assertEquals(22, contents.get(TabSection.PRESETS).size());
        // Checks only sections present in the map: each must list at least one id, and a section
        // missing from contents is not caught here.
        contents.forEach((section, ids) -> assertFalse(ids.isEmpty(), section.name()));
    }

    @Test
    void job18ImportsTheHostDidAreCountedByResult() {
        // Resets to survival with an empty inventory, so the first import finds nothing in the
        // main hand.
        TestHost.reset();
        dev.setGameMode(GameType.CREATIVE);
        Map<ImportStatus, Integer> before = ShareModule.importCounts();
        DroneData bash = TestHost.preset("bash5_6s");
        // A paint-on-held-drone request that gives the frame one colour, taking its build and tune
        // from the preset.
        ImportRequest red = ImportRequest.paintOnHeldDrone(new DroneData(
                bash.build(), new PaintSpec(Map.of("frame", 0xB02E26)), bash.tune(), Optional.empty()));
        // With an empty hand, this first call is expected to count as NO_DRONE.
        PropwashApi.builds().applyImport(dev, red);
        // Once the preset is held, the next import repaints it (APPLIED) and the repeat finds the
        // paint already there (UNCHANGED).
        TestHost.hold(bash);
        PropwashApi.builds().applyImport(dev, red);
        PropwashApi.builds().applyImport(dev, red);
        Map<ImportStatus, Integer> after = ShareModule.importCounts();
        for (ImportStatus status : ImportStatus.values()) {
            // Compares against the snapshot taken before, so imports from other tests in this JVM
            // don't matter; getOrDefault counts a missing status as zero, so NO_DRONE absent
            // before and 1 after passes.
            boolean done = Set.of(ImportStatus.NO_DRONE, ImportStatus.APPLIED, ImportStatus.UNCHANGED).contains(status);
            assertEquals(before.getOrDefault(status, 0) + (done ? 1 : 0), after.getOrDefault(status, 0), status.name());
        }
    }

    @Test
    void job20PlatformIsFabrics() throws Exception {
        // Services.PLATFORM is the Platform resolved during the boot; under this test host it must
        // be the Fabric one.
        Platform platform = Services.PLATFORM;
        assertEquals("Fabric", platform.name());
        assertTrue(platform.isModLoaded(JustMoreParts.MOD_ID));
        assertFalse(platform.isModLoaded("nomod"));
        assertEquals(Optional.of("1.0.0"), platform.modVersion(JustMoreParts.MOD_ID));
        assertEquals(Optional.empty(), platform.modVersion("nomod"));
        // True because TestHost starts FabricLoader with its development flag set.
        assertTrue(platform.isDevelopment());
        Path gameDir = TestHost.gameDir.toAbsolutePath();
        assertEquals(gameDir, platform.gameDir());
        assertEquals(gameDir.resolve("config"), platform.configDir());
        // Resources: paths relative to the folder, '/'-separated, filtered by suffix, sorted.
        SortedMap<String, byte[]> parts = platform.readModResources(JustMoreParts.MOD_ID, PARTS, ".json");
        // The keys must equal the sorted catalog names, which shows they are relative to PARTS and
        // ordered the same way.
        assertEquals(catalogFiles(), List.copyOf(parts.keySet()));
        // The map value must be the file's exact bytes as the classpath serves them.
        assertArrayEquals(getClass().getClassLoader().getResourceAsStream(PARTS + "/deadcat_5.json").readAllBytes(),
                parts.get("deadcat_5.json"));
        // A key with subfolders shows nested files are included under '/'-separated relative
        // paths.
        assertTrue(platform.readModResources(JustMoreParts.MOD_ID, "data/justmoreparts/loot_table", ".json")
                .containsKey("inject/frame/epic.json"));
        // A suffix that matches nothing gives an empty map, not an error; the unknown mod on the
        // next line does the same.
        assertTrue(platform.readModResources(JustMoreParts.MOD_ID, PARTS, ".png").isEmpty());
        assertTrue(platform.readModResources("nomod", PARTS, ".json").isEmpty());
        // Fabric reports no sorted creative tabs.
        assertEquals(List.of(), platform.sortedCreativeTabs());
    }
}
