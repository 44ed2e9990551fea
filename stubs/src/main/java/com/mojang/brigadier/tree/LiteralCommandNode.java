// Stand-in for brigadier's LiteralCommandNode (com.mojang.brigadier.tree).
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import org.jspecify.annotations.Nullable;

/** A fixed word such as {@code jmp} or {@code code}. */
public final class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, @Nullable Command<S> command, Predicate<S> requirement,
            @Nullable CommandNode<S> redirect) {
        super(command, requirement, redirect);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        if (word.equals(literal)) {
            return true;
        }
        reader.setCursor(start);
        // A mismatch gives false here; brigadier throws a syntax exception instead.
        return false;
    }

    @Override
    public Suggestions listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Only the input is lower-cased here; brigadier lower-cases the literal too.
        if (literal.startsWith(builder.getRemainingLowerCase())) {
            builder.suggest(literal);
        }
        return builder.build();
    }
}
