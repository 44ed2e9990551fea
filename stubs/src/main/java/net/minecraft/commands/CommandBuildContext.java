// Stand-in for the game's CommandBuildContext (net.minecraft.commands); the project only passes it on.
package net.minecraft.commands;

/** Lookups for argument types while commands are built; nothing is looked up here. */
public final class CommandBuildContext {
}
