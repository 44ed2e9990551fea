// Stand-in for the game's CommandSourceStack (net.minecraft.commands): who runs a command.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.jspecify.annotations.Nullable;

/** A player or the console, with a permission level; replies go back to it. */
public final class CommandSourceStack {
    private final MinecraftServer server;
    private final @Nullable ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public @Nullable ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException(new LiteralMessage("A player is required to run this command here"));
        }
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public String getTextName() {
        return player == null ? "Server" : player.getScoreboardName();
    }

    /**
     * Sends the message to the source; with {@code broadcast} also to the other operators
     * (level 2 and up) and to the console, as "[Name: message]".
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        deliver(text);
        if (broadcast) {
            Component note = Component.literal("[" + getTextName() + ": ").append(text).append("]")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
            for (ServerPlayer other : server.getPlayers()) {
                if (other != player && other.permissionLevel() >= Commands.LEVEL_GAMEMASTERS) {
                    other.sendSystemMessage(note);
                }
            }
            if (player != null) {
                server.sendSystemMessage(note);
            }
        }
    }

    /** Sends the message in red to the source. */
    public void sendFailure(Component message) {
        deliver(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void deliver(Component text) {
        if (player != null) {
            player.sendSystemMessage(text);
        } else {
            server.sendSystemMessage(text);
        }
    }
}
