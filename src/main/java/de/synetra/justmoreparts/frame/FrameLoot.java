package de.synetra.justmoreparts.frame;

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
 * Zuordnung der JMP-Rahmenbeute zu Vanilla-Taschen, je Tier eine JMP-Tabelle.
 *
 * <p>Zuordnungsliste:
 * <ul>
 *   <li>common: village_{plains,desert,savanna,snowy,taiga}_house, simple_dungeon,
 *       abandoned_mineshaft</li>
 *   <li>uncommon: desert_pyramid, jungle_temple, pillager_outpost, shipwreck_supply,
 *       trial_chambers/supply</li>
 *   <li>rare: stronghold_corridor, stronghold_crossing, woodland_mansion,
 *       trial_chambers/reward</li>
 *   <li>epic: ancient_city, end_city_treasure, bastion_treasure,
 *       trial_chambers/reward_ominous</li>
 * </ul>
 * Jede Vanilla-Tasche ist exakt ein Ziel; eine doppelte Zuordnung bricht mit einem Fehler ab.
 */
public final class FrameLoot {

    /** Präfix der Injektions-Tabellen ({@code inject/frame/<tier>}). */
    public static final String INJECT_PREFIX = "inject/frame/";

    /** Vanilla-Tasche -> JMP-Rahmentabelle ihres Tiers. */
    private static final Map<ResourceKey<LootTable>, ResourceKey<LootTable>> BY_TARGET = new LinkedHashMap<>();

    static {
        // Runs once when the class loads. The LinkedHashMap keeps this order, so injections() and
        // tables() list common, uncommon, rare, then epic.
        inject("common",
            "chests/village/village_plains_house", "chests/village/village_desert_house",
            "chests/village/village_savanna_house", "chests/village/village_snowy_house",
            "chests/village/village_taiga_house", "chests/simple_dungeon",
            "chests/abandoned_mineshaft");
        inject("uncommon",
            "chests/desert_pyramid", "chests/jungle_temple", "chests/pillager_outpost",
            "chests/shipwreck_supply", "chests/trial_chambers/supply");
        inject("rare",
            "chests/stronghold_corridor", "chests/stronghold_crossing",
            "chests/woodland_mansion", "chests/trial_chambers/reward");
        inject("epic",
            "chests/ancient_city", "chests/end_city_treasure", "chests/bastion_treasure",
            "chests/trial_chambers/reward_ominous");
    }

    private FrameLoot() {}

    /** Vanilla-Tasche und der für sie hinzuzufügende JMP-Loot-Key. */
    public record Injection(ResourceKey<LootTable> target, ResourceKey<LootTable> table) {}

    /** Der JMP-Tabellen-Key für eine Vanilla-Tasche; leer, wenn keine Rahmen gehören. */
    public static Optional<ResourceKey<LootTable>> tableFor(ResourceKey<LootTable> target) {
        // A target without a frame tier gives empty, since get returns null for unmapped keys.
        return Optional.ofNullable(BY_TARGET.get(target));
    }

    /** Alle Zuordnungen zur Registrierung. */
    public static List<Injection> injections() {
        List<Injection> list = new ArrayList<>();
        BY_TARGET.forEach((target, table) -> list.add(new Injection(target, table)));
        // A fresh unmodifiable snapshot per call, in tier order.
        return Collections.unmodifiableList(list);
    }

    /** JMP-Loot-Keys aller Tiertabellen. */
    public static Set<ResourceKey<LootTable>> tables() {
        // Only distinct tables are kept, so four tiers give four keys in tier order.
        return Collections.unmodifiableSet(new LinkedHashSet<>(BY_TARGET.values()));
    }

    private static void inject(String tier, String... vanillaTargets) {
        // One shared table key per tier. For example, tier "rare" gives
        // JustMoreParts.id("inject/frame/rare").
        ResourceKey<LootTable> table = ResourceKey.create(
            Registries.LOOT_TABLE, JustMoreParts.id(INJECT_PREFIX + tier)
        );
        for (String target : vanillaTargets) {
            // Targets are written without a namespace and resolve to the minecraft namespace.
            ResourceKey<LootTable> key = ResourceKey.create(
                Registries.LOOT_TABLE, Identifier.withDefaultNamespace(target)
            );
            // put returns the earlier table whenever a target was already mapped, even to the same
            // tier. The exception then fails class initialization.
            if (BY_TARGET.put(key, table) != null) {
                throw new IllegalStateException("Doppelte Rahmen-Beute für " + target);
            }
        }
    }
}
