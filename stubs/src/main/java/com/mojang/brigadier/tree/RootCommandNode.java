// Stand-in for brigadier's RootCommandNode (com.mojang.brigadier.tree).
package com.mojang.brigadier.tree;

import java.util.Map;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/** The root of the tree: it holds the top-level commands and matches no text itself. */
public final class RootCommandNode<S> extends CommandNode<S> {

    public RootCommandNode() {
        super(null, source -> true, null);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        return false;
    }

    @Override
    public Suggestions listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return builder.build();
    }
}
