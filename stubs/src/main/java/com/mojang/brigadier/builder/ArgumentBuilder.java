// Stand-in for brigadier's ArgumentBuilder (com.mojang.brigadier.builder).
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import org.jspecify.annotations.Nullable;

/** Builds a node with its children, command, requirement and redirect. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> children = new ArrayList<>();
    private @Nullable Command<S> command;
    private Predicate<S> requirement = source -> true;
    private @Nullable CommandNode<S> target;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    public T then(ArgumentBuilder<S, ?> child) {
        if (target != null) {
            throw new IllegalStateException("Cannot add children to a redirected node");
        }
        children.add(child.build());
        return getThis();
    }

    public T executes(Command<S> value) {
        command = value;
        return getThis();
    }

    public T requires(Predicate<S> value) {
        requirement = value;
        return getThis();
    }

    /** Input after this node continues among the children of {@code node}. */
    public T redirect(CommandNode<S> node) {
        if (!children.isEmpty()) {
            throw new IllegalStateException("Cannot redirect a node with children");
        }
        target = node;
        return getThis();
    }

    protected @Nullable Command<S> getCommand() {
        return command;
    }

    protected Predicate<S> getRequirement() {
        return requirement;
    }

    protected @Nullable CommandNode<S> getRedirect() {
        return target;
    }

    /** Adds the built children to the node and returns it. */
    protected <N extends CommandNode<S>> N withChildren(N node) {
        children.forEach(node::addChild);
        return node;
    }
}
