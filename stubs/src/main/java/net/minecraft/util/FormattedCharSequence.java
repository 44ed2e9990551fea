// Stand-in for the game's FormattedCharSequence (net.minecraft.util): one laid-out line of text.
package net.minecraft.util;

/** A line of text as the font produced it; {@link #text()} is its plain string. */
public record FormattedCharSequence(String text) {

    public static final FormattedCharSequence EMPTY = new FormattedCharSequence("");

    @Override
    public String toString() {
        return text;
    }
}
