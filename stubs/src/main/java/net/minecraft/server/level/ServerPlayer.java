// Stand-in for the game's ServerPlayer (net.minecraft.server.level); only what this project and
// the host example call.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

/** A player on the server: permission level, client language and the chat lines it received. */
public class ServerPlayer extends Player {
    public final AbstractContainerMenu containerMenu = new AbstractContainerMenu();

    private final MinecraftServer server;
    private final List<Component> received = new ArrayList<>();
    private int permissionLevel;
    private ClientInformation clientInformation = ClientInformation.DEFAULT;

    /** Use {@link MinecraftServer#addPlayer(String)} to join a player. */
    public ServerPlayer(MinecraftServer server, String name) {
        super(server.overworld(), UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server = server;
    }

    public MinecraftServer server() {
        return server;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    /** Sets the operator level, 0 to 4 (stand-in helper). */
    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    /** Sets the client's language code (stand-in helper). */
    public void setLanguage(String language) {
        clientInformation = new ClientInformation(language);
    }

    /** A command source for this player at its permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    public void sendSystemMessage(Component message) {
        received.add(message);
    }

    /** The chat lines received so far (stand-in helper). */
    public List<Component> receivedMessages() {
        return Collections.unmodifiableList(received);
    }

    /** Forgets the received chat lines (stand-in helper). */
    public void clearMessages() {
        received.clear();
    }

    /** An item entity at the player holding the stack; null for an empty stack. */
    public @Nullable ItemEntity createItemStackToDrop(ItemStack stack, boolean randomly, boolean thrownFromHand) {
        return stack.isEmpty() ? null : new ItemEntity(level(), stack);
    }
}
