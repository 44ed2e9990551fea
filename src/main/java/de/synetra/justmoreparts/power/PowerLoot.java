/*
 * Pairs vanilla chest loot tables with mod injection tables under the power prefix, filled once at
 * class load with 20 targets. Pairings live in an insertion-ordered map keyed by target, so
 * tableFor is a direct lookup. injections and tables rebuild their results from that map on each
 * call, in static-block order.
 */
package de.synetra.justmoreparts.power;

import de.synetra.justmoreparts.JustMoreParts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Akkus/Stacks in Chests: dieselbe Zuordnung wie {@code MotorLoot} — JMP-eigene
 * Tabellen unter {@code justmoreparts:inject/power/}, je Vanilla-Ziel-Tabelle genau eine.
 */
public final class PowerLoot {

    /** Konvention: Injection-Tabellen liegen unter {@code justmoreparts:inject/power/}. */
    public static final String TABLE_PREFIX = "inject/power/";

    /**
     * LinkedHashMap, so iteration follows the inject calls; it must sit above the static block
     * because static initializers run in source order.
     */
    private static final Map<ResourceKey<LootTable>, ResourceKey<LootTable>> BY_TARGET = new LinkedHashMap<>();

    static {
        // Each call maps all its targets to one table; for example, stronghold serves both
        // stronghold_corridor and stronghold_crossing.
        inject("village_house",
                "chests/village/village_plains_house",
                "chests/village/village_desert_house",
                "chests/village/village_savanna_house",
                "chests/village/village_snowy_house",
                "chests/village/village_taiga_house");
        inject("village_toolsmith", "chests/village/village_toolsmith");
        inject("abandoned_mineshaft", "chests/abandoned_mineshaft");
        inject("simple_dungeon", "chests/simple_dungeon");
        inject("temple", "chests/desert_pyramid", "chests/jungle_temple");
        inject("pillager_outpost", "chests/pillager_outpost");
        inject("stronghold", "chests/stronghold_corridor", "chests/stronghold_crossing");
        inject("shipwreck_supply", "chests/shipwreck_supply");
        inject("trial_chambers", "chests/trial_chambers/supply", "chests/trial_chambers/intersection");
        inject("vault", "chests/trial_chambers/reward");
        inject("vault_ominous", "chests/trial_chambers/reward_ominous");
        inject("ancient_city", "chests/ancient_city");
        inject("end_city", "chests/end_city_treasure");
    }

    private PowerLoot() {}

    /**
     * Pair handed out by injections; the map, not a list of these, holds the data.
     */
    public record Injection(ResourceKey<LootTable> target, ResourceKey<LootTable> table) {}

    public static Optional<ResourceKey<LootTable>> tableFor(ResourceKey<LootTable> target) {
        // An unpaired target, or null, gives an empty Optional, because the map stores no null
        // values.
        return Optional.ofNullable(BY_TARGET.get(target));
    }

    public static List<Injection> injections() {
        List<Injection> out = new ArrayList<>();
        BY_TARGET.forEach((target, table) -> out.add(new Injection(target, table)));
        // A fresh list on every call, wrapped read-only so callers cannot change it.
        return Collections.unmodifiableList(out);
    }

    /** Alle verwendeten Injection-Tabellen, ohne Duplikate. */
    public static Set<ResourceKey<LootTable>> tables() {
        // LinkedHashSet drops repeated tables in first-seen order, so the 20 targets give 13
        // tables.
        return Collections.unmodifiableSet(new LinkedHashSet<>(BY_TARGET.values()));
    }

    private static void inject(String table, String... vanillaTargets) {
        ResourceKey<LootTable> tableKey = ResourceKey.create(Registries.LOOT_TABLE, JustMoreParts.id(TABLE_PREFIX + table));
        for (String target : vanillaTargets) {
            ResourceKey<LootTable> targetKey = ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace(target));
            // put returns the table already stored for a known target; since stored values are
            // never null, a non-null result means the target was paired twice.
            if (BY_TARGET.put(targetKey, tableKey) != null) {
                throw new IllegalStateException("Doppelte Akku-/Stack-Beute für " + target);
            }
        }
    }
}
