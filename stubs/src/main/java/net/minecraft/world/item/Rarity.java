// Stand-in for the game's Rarity (net.minecraft.world.item); only what this project calls.
package net.minecraft.world.item;

/** Item rarity. */
public enum Rarity {
    COMMON, UNCOMMON, RARE
}
