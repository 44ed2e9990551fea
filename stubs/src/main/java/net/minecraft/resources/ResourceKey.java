// Stand-in for the game's ResourceKey (net.minecraft.resources); only what this project calls.
package net.minecraft.resources;

/** A typed key: the registry it belongs to plus the id inside it. Equal when both match. */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {

    public static <T> ResourceKey<T> create(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier(), id);
    }

    /** The key of a registry itself (its parent is {@code minecraft:root}). */
    public static <T> ResourceKey<net.minecraft.core.Registry<T>> createRegistryKey(Identifier id) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), id);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
