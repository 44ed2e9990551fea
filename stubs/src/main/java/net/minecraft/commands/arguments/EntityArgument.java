// Stand-in for the game's EntityArgument (net.minecraft.commands.arguments): player targets only.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Reads one word naming players: a player name, {@code @a}, {@code @p} or {@code @s}. */
public final class EntityArgument implements ArgumentType<EntityArgument.Selector> {

    /** The parsed target text, resolved against the server when the command runs. */
    public record Selector(String text) {

        public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
            MinecraftServer server = source.getServer();
            List<ServerPlayer> found = switch (text) {
                case "@a" -> server.getPlayers();
                case "@s" -> List.of(source.getPlayerOrException());
                // without positions the nearest player is the source itself, else the first one
                case "@p" -> source.getPlayer() != null ? List.of(source.getPlayer())
                        : server.getPlayers().stream().limit(1).toList();
                default -> {
                    ServerPlayer player = server.getPlayerByName(text);
                    yield player == null ? List.of() : List.of(player);
                }
            };
            if (found.isEmpty()) {
                throw new CommandSyntaxException(new LiteralMessage("No player was found for '" + text + "'"));
            }
            return found;
        }
    }

    private EntityArgument() {
    }

    public static EntityArgument players() {
        return new EntityArgument();
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).findPlayers(context.getSource());
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        boolean selector = text.equals("@a") || text.equals("@p") || text.equals("@s");
        // Only the bare @a, @p and @s, or a name of 1 to 16 letters, digits or underscores, pass
        // here; the game's parser also takes other selectors such as @r and bracketed selector
        // arguments.
        if (!selector && !text.matches("[A-Za-z0-9_]{1,16}")) {
            throw new CommandSyntaxException(new LiteralMessage("Invalid player name or selector"),
                    reader.getString(), start);
        }
        return new Selector(text);
    }
}
