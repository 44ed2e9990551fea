// Stand-in for the game's LootTable (net.minecraft.world.level.storage.loot); only a type for keys here.
package net.minecraft.world.level.storage.loot;

/** A loot table; the project only names tables by key. */
public final class LootTable {
    private LootTable() {
    }
}
