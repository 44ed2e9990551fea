// Stand-in for the game's GameType (net.minecraft.world.level); only the modes this project uses.
package net.minecraft.world.level;

/** A player's game mode. */
public enum GameType {
    SURVIVAL, CREATIVE, SPECTATOR
}
