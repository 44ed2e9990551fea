// Stand-in for brigadier's CommandDispatcher (com.mojang.brigadier): registers, parses and runs commands.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * The command tree. Input is a line without the leading slash, its words separated by single
 * spaces; nodes the source may not use are not found.
 */
public final class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses the line and runs the command of the last node reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                reader.skip(); // the space after the previous node
            }
            node = step(node, reader, arguments, source);
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command"), input, input.length());
        }
        return command.run(new CommandContext<>(source, input, arguments));
    }

    /** Completions for the last (possibly empty) word of the line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        int start = 0;
        try {
            while (true) {
                start = reader.getCursor();
                CommandNode<S> next = step(node, reader, arguments, source);
                if (!reader.canRead()) {
                    break;
                }
                node = next;
                reader.skip();
            }
        } catch (CommandSyntaxException e) {
            // the word at start is incomplete: complete it among the children of node
        }
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        List<String> found = new ArrayList<>();
        for (CommandNode<S> child : children(node)) {
            if (child.canUse(source)) {
                try {
                    found.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).list());
                } catch (CommandSyntaxException e) {
                    // no completions from this child
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(start, found));
    }

    /** Reads the next node among the usable children, literals first. */
    private CommandNode<S> step(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : children(node)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                if (child.parse(reader, arguments)) {
                    return child;
                }
            } catch (CommandSyntaxException e) {
                error = error == null ? e : error;
            }
        }
        reader.setCursor(start);
        throw error != null ? error
                : new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command"), reader.getString(), start);
    }

    /** The children to continue with: those of the redirect target when there is one. */
    private List<CommandNode<S>> children(CommandNode<S> node) {
        CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
        return List.copyOf(from.getChildren());
    }
}
