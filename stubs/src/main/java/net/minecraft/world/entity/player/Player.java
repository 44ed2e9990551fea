// Stand-in for the game's Player (net.minecraft.world.entity.player), shared by client and server.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** A player: name, inventory (main hand = selected slot) and game mode. */
public class Player extends Entity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private GameType gameMode = GameType.SURVIVAL;

    public Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    /** Puts a stack into the selected hotbar slot (stand-in helper). */
    public void setMainHandItem(ItemStack stack) {
        inventory.setItem(inventory.selected, stack);
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType mode) {
        gameMode = mode;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    /** Creative players build without using up items. */
    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    /** Throws the stack into the level at the player; null (and nothing spawned) for an empty stack. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean traceItem) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    public String getScoreboardName() {
        return name;
    }

    public Component getDisplayName() {
        return Component.literal(name);
    }
}
