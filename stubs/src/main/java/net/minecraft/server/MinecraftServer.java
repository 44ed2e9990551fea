// Stand-in for the game's MinecraftServer (net.minecraft.server): players, one level, the
// commands, the console and a tick counter.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** An in-memory server. Create one, add players, register and run commands. */
public class MinecraftServer {
    /** The permission level of the console. */
    public static final int CONSOLE_LEVEL = 4;

    private final Level overworld = new Level();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Component> console = new ArrayList<>();
    private final Commands commands = new Commands(Commands.CommandSelection.DEDICATED, new CommandBuildContext());
    private int tickCount;

    public Level overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    /** Joins a new player by name (stand-in helper). */
    public ServerPlayer addPlayer(String name) {
        ServerPlayer player = new ServerPlayer(this, name);
        players.add(player);
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public @Nullable ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getScoreboardName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** The console as a command source, at level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, CONSOLE_LEVEL);
    }

    /** A line written to the server console. */
    public void sendSystemMessage(Component message) {
        console.add(message);
    }

    /** What the console received so far (stand-in helper). */
    public List<Component> consoleMessages() {
        return Collections.unmodifiableList(console);
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Counts one server tick; the loader stand-ins fire their tick events around it (stand-in helper). */
    public void tickServer() {
        tickCount++;
    }
}
