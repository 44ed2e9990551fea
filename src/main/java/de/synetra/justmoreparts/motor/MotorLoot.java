/*
 * Builds, once at class load, a list that pairs vanilla chest loot tables with mod injection
 * tables under the motor prefix, and answers lookups over it. The static block calls inject once
 * per injection table, listing every vanilla target it feeds. Because inject rejects any target
 * that is already paired, each target gets one table, while one table can serve several targets.
 */
package de.synetra.justmoreparts.motor;

import de.synetra.justmoreparts.JustMoreParts;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Motoren in Chests: ordnet jeder Vanilla-Ziel-Tabelle genau eine JMP-Injection-Tabelle zu.
 */
public final class MotorLoot {

    /** Konvention: Injection-Tabellen liegen unter {@code justmoreparts:inject/motor/}. */
    public static final String TABLE_PREFIX = "inject/motor/";

    /**
     * One pairing: target is the vanilla chest table that is extended, and table is the mod table
     * added to it.
     */
    public record Injection(ResourceKey<LootTable> target, ResourceKey<LootTable> table) {}

    /**
     * Must be declared above the static block, because static initializers run in source order and
     * inject would otherwise find this field still null.
     */
    private static final List<Injection> INJECTIONS = new ArrayList<>();

    static {
        // Thirteen inject calls give 20 pairings over 13 tables; a duplicate target throws here,
        // so the class fails to initialize.
        inject("village_house",
                "chests/village/village_plains_house",
                "chests/village/village_desert_house",
                "chests/village/village_savanna_house",
                "chests/village/village_snowy_house",
                "chests/village/village_taiga_house");
        inject("village_toolsmith", "chests/village/village_toolsmith");

        inject("abandoned_mineshaft", "chests/abandoned_mineshaft");
        inject("simple_dungeon", "chests/simple_dungeon");

        inject("pillager_outpost", "chests/pillager_outpost");
        inject("temple", "chests/desert_pyramid", "chests/jungle_temple");

        inject("shipwreck_supply", "chests/shipwreck_supply");
        inject("stronghold", "chests/stronghold_corridor", "chests/stronghold_crossing");
        inject("trial_chambers", "chests/trial_chambers/supply", "chests/trial_chambers/intersection");
        inject("vault", "chests/trial_chambers/reward");
        inject("vault_ominous", "chests/trial_chambers/reward_ominous");
        inject("ancient_city", "chests/ancient_city");

        inject("end_city", "chests/end_city_treasure");
    }

    private MotorLoot() {}

    public static List<Injection> injections() {
        // Unmodifiable copy, so callers cannot add pairings that would bypass the duplicate check.
        return List.copyOf(INJECTIONS);
    }

    public static List<ResourceKey<LootTable>> tables() {
        // distinct keeps first-seen order, so temple is listed once although it serves both
        // desert_pyramid and jungle_temple.
        return INJECTIONS.stream().map(Injection::table).distinct().toList();
    }

    public static Optional<ResourceKey<LootTable>> tableFor(ResourceKey<LootTable> target) {
        // Linear scan; since inject refuses duplicate targets, at most one entry can match.
        return INJECTIONS.stream().filter(i -> i.target().equals(target)).map(Injection::table).findFirst();
    }

    private static void inject(String table, String... vanillaTargets) {
        // The same key is reused for every target in the call, which is how several vanilla tables
        // share one injection table.
        ResourceKey<LootTable> tableKey = ResourceKey.create(Registries.LOOT_TABLE, JustMoreParts.id(TABLE_PREFIX + table));
        for (String target : vanillaTargets) {
            ResourceKey<LootTable> targetKey = ResourceKey.create(Registries.LOOT_TABLE,
                    Identifier.withDefaultNamespace(target));
            if (tableFor(targetKey).isPresent()) {
                throw new IllegalStateException("Doppelte Motor-Beute für " + target);
            }
            INJECTIONS.add(new Injection(targetKey, tableKey));
        }
    }
}
