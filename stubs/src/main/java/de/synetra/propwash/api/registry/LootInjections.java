// Stand-in for the host mod's loot injection registry (PropwashApi.loot()); only what this project calls.
package de.synetra.propwash.api.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/** Loot tables to be mixed into vanilla targets; the stand-in keeps the pairs. */
public final class LootInjections {
    /** A table mixed into a target. */
    public record Injection(ResourceKey<LootTable> target, ResourceKey<LootTable> table) {}

    private final List<Injection> injections = new ArrayList<>();

    public synchronized void inject(ResourceKey<LootTable> target, ResourceKey<LootTable> table) {
        injections.add(new Injection(Objects.requireNonNull(target, "target"), Objects.requireNonNull(table, "table")));
    }

    /** Every injection, in registration order (read-only). */
    public synchronized List<Injection> injections() {
        return List.copyOf(injections);
    }
}
