// Stand-in for the game's Font (net.minecraft.client.gui): a fixed width per character, no glyphs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Measures and wraps text with every character {@link #CHAR_WIDTH} pixels wide. */
public class Font {

    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of {@code text} that fits {@code width} pixels. */
    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / CHAR_WIDTH)));
    }

    /**
     * Wraps the text into lines no wider than {@code width}: breaks at spaces (dropped at the
     * break) and line feeds; a word longer than a line is cut. Empty text gives no lines.
     */
    public List<FormattedCharSequence> split(Component text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        String all = text.getString();
        if (all.isEmpty()) return lines;
        for (String paragraph : all.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (!line.isEmpty()) {
                    if (line.length() + 1 + word.length() <= max) {
                        line.append(' ').append(word);
                        continue;
                    }
                    lines.add(new FormattedCharSequence(line.toString()));
                    line.setLength(0);
                }
                while (word.length() > max) {
                    lines.add(new FormattedCharSequence(word.substring(0, max)));
                    word = word.substring(max);
                }
                line.append(word);
            }
            lines.add(new FormattedCharSequence(line.toString()));
        }
        return lines;
    }
}
