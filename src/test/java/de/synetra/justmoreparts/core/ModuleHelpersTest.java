/*
 * Checks the mod's module helpers against the catalog and data bundled on the class path: motor
 * rarity by stator size, power rarity against battery chemistry, the frame list against the
 * bundled frames, and the four loot modules against JmpLoot and their loot table JSON. loadCatalog
 * fills a private PartCatalog and the set of registered item ids once, and the tests only read
 * them through CATALOG, items and jmpParts. The Module record puts each loot class's static
 * helpers behind one shape, so a single loop applies the same checks to motor, prop, power and
 * frame loot.
 */
package de.synetra.justmoreparts.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.justmoreparts.frame.FrameLoot;
import de.synetra.justmoreparts.frame.FrameModule;
import de.synetra.justmoreparts.motor.MotorLoot;
import de.synetra.justmoreparts.motor.MotorModule;
import de.synetra.justmoreparts.power.PowerLoot;
import de.synetra.justmoreparts.power.PowerModule;
import de.synetra.justmoreparts.prop.PropLoot;
import de.synetra.propwash.api.part.MotorDefinition;
import de.synetra.propwash.api.part.PartCatalog;
import de.synetra.propwash.api.part.PartDefinition;
import de.synetra.propwash.api.part.PartKind;
import de.synetra.propwash.api.registry.PartItems;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.storage.loot.LootTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Job 21 and 15: rarities, the frame list and the loot modules, checked against the bundled catalog and data. */
class ModuleHelpersTest {

    /** The host's and the mod's bundled parts, in a catalog of its own (the global registry stays untouched). */
    private static final PartCatalog CATALOG = new PartCatalog();
    /**
     * Item ids registered for the host's and the mod's parts; each item name in an injected loot
     * table must be one of these.
     */
    private static Set<Identifier> items;

    @BeforeAll
    static void loadCatalog() {
        // Host and mod parts go into one catalog, so chemistry lookups and the semi-solid scan see
        // both namespaces.
        CATALOG.loadBundled("propwash");
        CATALOG.loadBundled(JustMoreParts.MOD_ID);
        PartItems partItems = new PartItems(CATALOG);
        partItems.registerItems("propwash");
        partItems.registerItems(JustMoreParts.MOD_ID);
        items = partItems.items();
    }

    /**
     * Filters on both kind and namespace, so host parts of the same kind are left out; the result
     * is a set, so any order is lost.
     */
    private static Set<Identifier> jmpParts(PartKind kind) {
        return CATALOG.all().values().stream()
                .filter(part -> part.kind() == kind && part.id().getNamespace().equals(JustMoreParts.MOD_ID))
                .map(PartDefinition::id).collect(Collectors.toSet());
    }

    /**
     * The bounds are inclusive at the low end: 29.9 mm stays COMMON, 30.0 through 39.9 is
     * UNCOMMON, and 40.0 is RARE.
     */
    @ParameterizedTest
    @CsvSource({"29.9, COMMON", "30.0, UNCOMMON", "39.9, UNCOMMON", "40.0, RARE"})
    void motorRarityBounds(double statorMm, Rarity expected) {
        // Only the stator size varies here; the other MotorDefinition values stay fixed, so only
        // the stator size can change the rarity.
        assertEquals(expected, MotorModule.rarity(new MotorDefinition(JustMoreParts.id("m"), 30, statorMm, 1000, 30)));
    }

    @Test
    void powerRaritiesNameBundledPowerPartsAndOnlySemiSolidIsRare() {
        // Keys are paths in the mod's namespace, turned back into ids with JustMoreParts.id before
        // they are compared with the catalog.
        Map<String, Rarity> rarities = PowerModule.rarities();
        Set<Identifier> power = new HashSet<>(jmpParts(PartKind.BATTERY));
        power.addAll(jmpParts(PartKind.STACK));
        // Each rarity key must name a mod battery or stack.
        rarities.keySet().forEach(path -> assertTrue(power.contains(JustMoreParts.id(path)), path));
        // Semi-solid parts are gathered from the whole catalog by path, so a semi-solid part left
        // out of rarities fails the equality below just as an extra RARE entry would.
        Set<String> semiSolid = CATALOG.all().values().stream()
                .filter(part -> part.chemistry().equals(Optional.of(PowerModule.SEMI_SOLID)))
                .map(part -> part.id().getPath()).collect(Collectors.toSet());
        Set<String> rare = rarities.entrySet().stream().filter(e -> e.getValue() == Rarity.RARE)
                .map(Map.Entry::getKey).collect(Collectors.toSet());
        assertEquals(semiSolid, rare);
        // The semi-solid chemistry itself must be registered in the catalog, not only named by
        // parts.
        assertTrue(CATALOG.chemistry(PowerModule.SEMI_SOLID).isPresent());
    }

    @Test
    void frameIdsAreEveryBundledFrameInListOrder() {
        List<Identifier> ids = FrameModule.frameIds();
        // Comparing lists checks order as well: frameIds must follow FRAMES path by path.
        assertEquals(FrameModule.FRAMES, ids.stream().map(Identifier::getPath).toList());
        // Compared as sets, this catches a bundled mod frame missing from the list and a listed id
        // with no bundled frame.
        assertEquals(jmpParts(PartKind.FRAME), new HashSet<>(ids));
        assertTrue(ids.stream().allMatch(id -> id.getNamespace().equals(JustMoreParts.MOD_ID)));
        assertTrue(FrameModule.FRAMES.containsAll(FrameModule.X_CLASS));
    }

    /** One loot module seen through its public helpers. */
    private record Module(String name, List<Map.Entry<ResourceKey<LootTable>, ResourceKey<LootTable>>> injections,
                          Collection<ResourceKey<LootTable>> tables,
                          Function<ResourceKey<LootTable>, Optional<ResourceKey<LootTable>>> tableFor) {}

    /**
     * Each Module turns its loot class's injection objects into (target, table) pairs; the list
     * order is the module order that JmpLoot's result is compared against below.
     */
    private static List<Module> modules() {
        return List.of(
                new Module("motor", MotorLoot.injections().stream().map(i -> Map.entry(i.target(), i.table())).toList(),
                        MotorLoot.tables(), MotorLoot::tableFor),
                new Module("prop", PropLoot.injections().stream().map(i -> Map.entry(i.target(), i.table())).toList(),
                        PropLoot.tables(), PropLoot::tableFor),
                new Module("power", PowerLoot.injections().stream().map(i -> Map.entry(i.target(), i.table())).toList(),
                        PowerLoot.tables(), PowerLoot::tableFor),
                new Module("frame", FrameLoot.injections().stream().map(i -> Map.entry(i.target(), i.table())).toList(),
                        FrameLoot.tables(), FrameLoot::tableFor));
    }

    @Test
    void lootModulesInjectOneTablePerTargetAndShipIt() throws Exception {
        // A vanilla chest that no module injects into; each tableFor and JmpLoot.tablesFor must
        // return nothing for it.
        ResourceKey<LootTable> igloo = ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.withDefaultNamespace("chests/igloo_chest"));
        // LinkedHashSet drops targets shared by several modules and keeps first-seen order, so the
        // JmpLoot check runs once per target.
        Set<ResourceKey<LootTable>> targets = new LinkedHashSet<>();
        for (Module module : modules()) {
            List<ResourceKey<LootTable>> moduleTargets = module.injections().stream().map(Map.Entry::getKey).toList();
            // A list larger than its set means one module injects into the same target twice.
            assertEquals(moduleTargets.size(), new HashSet<>(moduleTargets).size(), module.name() + ": target twice");
            targets.addAll(moduleTargets);
            for (var injection : module.injections()) {
                // tableFor must return the table paired with each injection, and each target must
                // be a vanilla ("minecraft") table.
                assertEquals(Optional.of(injection.getValue()), module.tableFor().apply(injection.getKey()));
                assertEquals("minecraft", injection.getKey().identifier().getNamespace());
            }
            assertEquals(Optional.empty(), module.tableFor().apply(igloo), module.name());
            // distinct keeps first-seen order, so tables() must list exactly the tables the
            // injections use, in injection order, with no unused extras.
            List<ResourceKey<LootTable>> used = module.injections().stream().map(Map.Entry::getValue).distinct().toList();
            assertEquals(used, List.copyOf(module.tables()), module.name());
            for (ResourceKey<LootTable> table : used) {
                Identifier id = table.identifier();
                assertEquals(JustMoreParts.MOD_ID, id.getNamespace());
                // Tables live under inject/<module>/, e.g. inject/motor/... for the motor module.
                assertTrue(id.getPath().startsWith("inject/" + module.name() + "/"), id.toString());
                for (String name : itemNames(id)) {
                    assertTrue(items.contains(Identifier.parse(name)), id + " names " + name);
                }
            }
        }
        // JmpLoot gathers each module's table for a target, in module order.
        for (ResourceKey<LootTable> target : targets) {
            List<ResourceKey<LootTable>> expected = new ArrayList<>();
            modules().forEach(module -> module.tableFor().apply(target).ifPresent(expected::add));
            assertEquals(expected, JmpLoot.tablesFor(target), target.toString());
        }
        assertEquals(List.of(), JmpLoot.tablesFor(igloo));
        // The total count must match, so JmpLoot.injections holds as many entries as the four
        // modules together.
        assertEquals(modules().stream().mapToInt(module -> module.injections().size()).sum(),
                JmpLoot.injections().size());
    }

    /** The item entries of the table's JSON on the class path. */
    private static List<String> itemNames(Identifier table) throws Exception {
        // For example, table justmoreparts:inject/motor/x maps to
        // /data/justmoreparts/loot_table/inject/motor/x.json on the class path.
        String path = "/data/" + table.getNamespace() + "/loot_table/" + table.getPath() + ".json";
        try (InputStream in = ModuleHelpersTest.class.getResourceAsStream(path)) {
            // getResourceAsStream returns null for a missing resource; this turns that into a
            // failure naming the path.
            assertNotNull(in, "missing " + path);
            List<String> names = new ArrayList<>();
            for (JsonElement pool : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("pools")) {
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    // Pools and entries are walked in file order, and each entry is read only for
                    // its "name" string.
                    names.add(entry.getAsJsonObject().get("name").getAsString());
                }
            }
            // A table with no item entries fails, so an empty file cannot pass the item check.
            assertTrue(!names.isEmpty(), path);
            return names;
        }
    }
}
