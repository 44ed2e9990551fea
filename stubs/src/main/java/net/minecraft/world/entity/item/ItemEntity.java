// Stand-in for the game's ItemEntity (net.minecraft.world.entity.item): an item stack lying in the level.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** A dropped stack, with a pick-up delay and an optional player it is meant for. */
public final class ItemEntity extends Entity {
    /** Ticks before anyone may pick the stack up, as for a thrown item. */
    public static final int THROW_DELAY = 40;

    private final ItemStack item;
    private int pickupDelay = THROW_DELAY;
    private @Nullable UUID target;

    public ItemEntity(Level level, ItemStack item) {
        super(level, UUID.randomUUID());
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setTarget(@Nullable UUID player) {
        target = player;
    }

    public @Nullable UUID getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return "ItemEntity[" + item + (target == null ? "" : ", for " + target) + "]";
    }
}
