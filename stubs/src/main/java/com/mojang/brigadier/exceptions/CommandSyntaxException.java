// Stand-in for brigadier's CommandSyntaxException (com.mojang.brigadier.exceptions).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import org.jspecify.annotations.Nullable;

/** A command that cannot be parsed or run; the message says why (and where, when known). */
public class CommandSyntaxException extends Exception {
    private final Message message;
    private final @Nullable String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, @Nullable String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, plus the input up to the error position when known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return message.getString();
        }
        return message.getString() + " at position " + cursor + ": " + input.substring(0, cursor) + "<--[HERE]";
    }
}
