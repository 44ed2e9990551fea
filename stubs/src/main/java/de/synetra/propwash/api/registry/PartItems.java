// Stand-in for the host mod's part item registry (PropwashApi.partItems()); only what this project calls.
package de.synetra.propwash.api.registry;

import de.synetra.propwash.api.part.PartCatalog;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** One item per registered part; the item id is the part id. */
public final class PartItems {
    private final PartCatalog catalog;
    private final Set<Identifier> items = new LinkedHashSet<>();

    public PartItems(PartCatalog catalog) {
        this.catalog = catalog;
    }

    /** Registers an item for every part of {@code modId} that has none yet; returns how many. */
    public synchronized int registerItems(String modId) {
        int count = 0;
        for (Identifier part : catalog.all().keySet()) {
            if (part.getNamespace().equals(modId) && items.add(part)) {
                count++;
            }
        }
        return count;
    }

    /** The part a stack is the item of. */
    public synchronized Optional<Identifier> partOf(ItemStack stack) {
        return stack.isEmpty() || !items.contains(stack.itemId()) ? Optional.empty() : Optional.of(stack.itemId());
    }

    /** Every registered part item id, in registration order (read-only). */
    public synchronized Set<Identifier> items() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(items));
    }
}
