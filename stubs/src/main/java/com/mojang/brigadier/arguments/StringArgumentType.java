// Stand-in for brigadier's StringArgumentType (com.mojang.brigadier.arguments): word and greedy string.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A text argument: one word (up to the next space) or the whole rest of the line. */
public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text;
        if (greedy) {
            text = reader.getRemaining();
            reader.setCursor(reader.getString().length());
        } else {
            text = reader.readUnquotedString();
        }
        // Unlike brigadier, whose word and greedy string return empty text without error, this
        // stub throws here.
        if (text.isEmpty()) {
            throw new CommandSyntaxException(new LiteralMessage("Expected a string"), reader.getString(), start);
        }
        return text;
    }
}
