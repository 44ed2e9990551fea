// Stand-in for the game's Registries (net.minecraft.core.registries); only what this project calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/** Registry keys. */
public final class Registries {
    public static final ResourceKey<Registry<LootTable>> LOOT_TABLE =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("loot_table"));

    private Registries() {
    }
}
