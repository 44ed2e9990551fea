// Stand-in for the game's Registry (net.minecraft.core); only a type for registry keys here.
package net.minecraft.core;

/** Marker type for {@link net.minecraft.resources.ResourceKey}s of registries. */
public interface Registry<T> {
}
