// Stand-in for brigadier's LiteralMessage (com.mojang.brigadier); a plain text message.
package com.mojang.brigadier;

/** A fixed text. */
public record LiteralMessage(String text) implements Message {
    @Override
    public String getString() {
        return text;
    }
}
