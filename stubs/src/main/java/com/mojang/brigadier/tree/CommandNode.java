// Stand-in for brigadier's CommandNode (com.mojang.brigadier.tree).
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import org.jspecify.annotations.Nullable;

/** A node of the command tree: children by name, an optional command, a requirement, an optional redirect. */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final @Nullable Command<S> command;
    private final Predicate<S> requirement;
    private final @Nullable CommandNode<S> redirect;

    protected CommandNode(@Nullable Command<S> command, Predicate<S> requirement, @Nullable CommandNode<S> redirect) {
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public abstract String getName();

    /**
     * Reads this node at the reader's cursor, which must then be at the end or at a space;
     * argument values go into {@code arguments}.
     *
     * @return false when the text is not this node
     */
    public abstract boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    /** Completions for this node, for the text from the builder's start. */
    public abstract Suggestions listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;

    public @Nullable Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public @Nullable CommandNode<S> getRedirect() {
        return redirect;
    }

    public @Nullable CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** The children, literals before arguments (a matching literal wins over an argument). */
    public Collection<CommandNode<S>> getChildren() {
        List<CommandNode<S>> out = new ArrayList<>();
        children.values().stream().filter(c -> c instanceof LiteralCommandNode).forEach(out::add);
        children.values().stream().filter(c -> !(c instanceof LiteralCommandNode)).forEach(out::add);
        return out;
    }

    /** Adds a child; one with the same name is replaced. */
    public void addChild(CommandNode<S> node) {
        children.put(node.getName(), node);
    }
}
