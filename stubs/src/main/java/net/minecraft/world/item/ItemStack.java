// Stand-in for the game's ItemStack (net.minecraft.world.item): an item id, a count and a
// key/value data holder (the game's data components) that copy() keeps.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/** A stack of one item. {@link #EMPTY} never changes. */
public final class ItemStack {
    public static final Identifier AIR = Identifier.withDefaultNamespace("air");
    public static final ItemStack EMPTY = new ItemStack(AIR, 0);
    /** Items that do not stack. */
    private static final Identifier DRONE = Identifier.fromNamespaceAndPath("propwash", "drone");

    private final Identifier item;
    private int count;
    private final Map<String, Object> data = new LinkedHashMap<>();

    public ItemStack(Identifier item, int count) {
        this.item = item;
        this.count = count;
    }

    public Identifier itemId() {
        return item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int value) {
        if (this != EMPTY) {
            count = value;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    public boolean isEmpty() {
        return this == EMPTY || item.equals(AIR) || count <= 0;
    }

    public int getMaxStackSize() {
        return item.equals(DRONE) ? 1 : 64;
    }

    /** Same item and same data (so the stacks may merge). */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item.equals(b.item) && a.data.equals(b.data);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(String key) {
        return (T) data.get(key);
    }

    /** Stores a value; null removes the key. */
    public void set(String key, @Nullable Object value) {
        if (this == EMPTY) {
            return;
        }
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack out = new ItemStack(item, count);
        out.data.putAll(data);
        return out;
    }

    @Override
    public String toString() {
        return getCount() + " " + item + (data.isEmpty() ? "" : " " + data.keySet());
    }
}
