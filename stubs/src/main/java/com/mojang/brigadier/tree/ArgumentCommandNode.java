// Stand-in for brigadier's ArgumentCommandNode (com.mojang.brigadier.tree).
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import org.jspecify.annotations.Nullable;

/** A named argument read by an {@link ArgumentType}. */
public final class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    private final @Nullable SuggestionProvider<S> suggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, @Nullable SuggestionProvider<S> suggestions,
            @Nullable Command<S> command, Predicate<S> requirement, @Nullable CommandNode<S> redirect) {
        super(command, requirement, redirect);
        this.name = name;
        this.type = type;
        this.suggestions = suggestions;
    }

    @Override
    public String getName() {
        return name;
    }

    public ArgumentType<T> getType() {
        return type;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        T value = type.parse(reader);
        // The stub checks the trailing space here; in brigadier the dispatcher checks it.
        if (reader.canRead() && reader.peek() != ' ') {
            throw new CommandSyntaxException(new LiteralMessage("Expected a space after argument '" + name + "'"),
                    reader.getString(), start);
        }
        arguments.put(name, value);
        return true;
    }

    /** The node's own provider's completions; none without one. */
    @Override
    public Suggestions listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException {
        // Without a provider this stub suggests nothing; brigadier falls back to the argument
        // type's suggestions.
        return suggestions == null ? builder.build() : suggestions.getSuggestions(context, builder).join();
    }
}
