package de.synetra.justmoreparts.share.client;

import de.synetra.justmoreparts.share.ShareFormat;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.BuildSpec;
import de.synetra.propwash.api.client.WorkbenchContext;
import de.synetra.propwash.api.part.PartKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * What a build needs versus what the pilot already has, counting the pilot's
 * inventory and the parts already in the workbench.
 *
 * @param entries one entry per required item id
 */
public record ShoppingList(List<ShoppingList.Entry> entries) {

    public ShoppingList {
        // Stores an unmodifiable copy, so later changes to the caller's list do not reach this
        // record.
        entries = List.copyOf(entries);
    }

    /**
     * One required item: how many the build needs and how many the pilot has.
     */
    public record Entry(PartKind kind, Identifier id, int needed, int owned) {

        /**
         * Clamped at zero. With needed 2 and owned 5, missing is 0, not -3.
         */
        public int missing() {
            return Math.max(0, needed - owned);
        }
    }

    /** Needed versus owned; a null inventory/bench counts as owning nothing. */
    public static ShoppingList of(
            BuildSpec build,
            @Nullable Inventory inventory,
            @Nullable WorkbenchContext bench) {
        // Required items merged by identifier: repeated ids show as one row.
        LinkedHashMap<Identifier, Entry> needed = new LinkedHashMap<>();
        // Ids repeat across slots. Two slots of id X with count 2 each give one row needing 4. The
        // row keeps the position of the first slot and the kind of the last.
        for (ShareFormat.Slot slot : ShareFormat.slots(build)) {
            Entry previous = needed.get(slot.id());
            int count = slot.count() + (previous == null ? 0 : previous.needed());
            needed.put(slot.id(), new Entry(slot.kind(), slot.id(), count, 0));
        }

        Map<Identifier, Integer> owned = new HashMap<>();
        if (inventory != null) {
            // Every container slot of the inventory is counted, and stack sizes are summed per
            // part id.
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (!stack.isEmpty()) {
                    // Stacks that are not parts are skipped.
                    Optional<Identifier> part = PropwashApi.partItems().partOf(stack);
                    part.ifPresent(id -> owned.merge(id, stack.getCount(), Integer::sum));
                }
            }
        }
        if (bench != null) {
            for (PartKind kind : PartKind.values()) {
                // Each occupied bench slot counts as one owned piece.
                for (int position = 0; position < kind.slotCount(); position++) {
                    bench.slot(kind, position)
                            .ifPresent(id -> owned.merge(id, 1, Integer::sum));
                }
            }
        }

        List<Entry> entries = new ArrayList<>();
        for (Entry entry : needed.values()) {
            // Owned is not capped here, so it may exceed needed. missing() clamps instead.
            entries.add(new Entry(entry.kind(), entry.id(), entry.needed(),
                    owned.getOrDefault(entry.id(), 0)));
        }
        return new ShoppingList(entries);
    }

    /**
     * The build's list where the given missing item ids count as not owned and
     * everything else as owned.
     */
    public static ShoppingList fromMissing(BuildSpec build, List<Identifier> missing) {
        // Same merge as in of, so both lists have the same rows in the same order.
        LinkedHashMap<Identifier, Entry> needed = new LinkedHashMap<>();
        for (ShareFormat.Slot slot : ShareFormat.slots(build)) {
            Entry previous = needed.get(slot.id());
            int count = slot.count() + (previous == null ? 0 : previous.needed());
            needed.put(slot.id(), new Entry(slot.kind(), slot.id(), count, 0));
        }
        Map<Identifier, Integer> lacking = count(missing);
        List<Entry> entries = new ArrayList<>();
        for (Entry entry : needed.values()) {
            // Capped at needed. If X is needed twice and listed five times as missing, owned
            // becomes 0, not -3. Missing ids that are not in the build are ignored.
            int gone = Math.min(entry.needed(), lacking.getOrDefault(entry.id(), 0));
            entries.add(new Entry(entry.kind(), entry.id(), entry.needed(),
                    entry.needed() - gone));
        }
        return new ShoppingList(entries);
    }

    public int missingPieces() {
        int total = 0;
        for (Entry entry : entries) {
            total += entry.missing();
        }
        return total;
    }

    public boolean complete() {
        // A list with no entries counts as complete.
        return missingPieces() == 0;
    }

    /** How many times each item id occurs. */
    public static Map<Identifier, Integer> count(List<Identifier> pieces) {
        // Keys keep the order of their first occurrence.
        LinkedHashMap<Identifier, Integer> out = new LinkedHashMap<>();
        for (Identifier id : pieces) {
            out.merge(id, 1, Integer::sum);
        }
        return out;
    }
}
