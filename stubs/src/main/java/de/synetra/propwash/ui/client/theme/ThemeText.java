// Stand-in for the host mod's ThemeText (de.synetra.propwash.ui.client.theme): text drawing helpers.
package de.synetra.propwash.ui.client.theme;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class ThemeText {

    /** Height of one wrapped row. */
    public static final int ROW = 10;

    public enum Align { LEFT, CENTER, RIGHT }

    private ThemeText() {
    }

    public static void text(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color) {
        g.text(font, text, x, y, color);
    }

    public static void text(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int color) {
        g.text(font, text, x, y, color);
    }

    public static void text(GuiGraphicsExtractor g, Font font, FormattedCharSequence text, int x, int y, int color) {
        g.text(font, text, x, y, color);
    }

    /** A copy of the text coloured with the ARGB colour (the alpha is dropped). */
    public static Component colored(Component text, int color) {
        return text.copy().withColor(color & 0xFFFFFF);
    }

    /**
     * One row between {@code x0} and {@code x1}, aligned; a text too wide is cut, ending in "..."
     * when {@code ellipsis} is set.
     */
    public static void line(GuiGraphicsExtractor g, Font font, Component text, int x0, int x1, int y,
            int color, Align align, boolean ellipsis) {
        String shown = text.getString();
        int room = x1 - x0;
        if (font.width(shown) > room) {
            shown = ellipsis ? font.plainSubstrByWidth(shown, room - font.width("...")) + "..."
                    : font.plainSubstrByWidth(shown, room);
        }
        int x = switch (align) {
            case LEFT -> x0;
            case CENTER -> x0 + (room - font.width(shown)) / 2;
            case RIGHT -> x1 - font.width(shown);
        };
        g.text(font, shown, x, y, color);
    }

    /** Height of the text wrapped to the width. */
    public static int wrappedHeight(Font font, Component text, int width) {
        return font.split(text, width).size() * ROW;
    }

    /** Draws the text wrapped to the width, one row every {@link #ROW} px; returns the height used. */
    public static int wrapped(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int width, int color) {
        List<FormattedCharSequence> rows = font.split(text, width);
        for (int i = 0; i < rows.size(); i++) {
            g.text(font, rows.get(i), x, y + i * ROW, color);
        }
        return rows.size() * ROW;
    }
}
