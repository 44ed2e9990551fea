// Stand-in for the host mod's ThemeDraw (de.synetra.propwash.ui.client.theme): the theme's boxes,
// bars and lines as fills (and the texts they carry).
package de.synetra.propwash.ui.client.theme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class ThemeDraw {

    public static final int BACKDROP = 0xC0101014;
    public static final int WINDOW = 0xFF1E1F24;
    public static final int HEADER = 0xFF2A2C33;
    public static final int BORDER = 0xFF3C3F48;
    public static final int STAGE = 0xFF15161A;
    public static final int ACCENT = 0xFFFFBB00;
    public static final int TEXT = 0xFFE8E8E8;

    private ThemeDraw() {
    }

    /** The dimmed world behind a window. */
    public static void backdrop(GuiGraphicsExtractor g, int width, int height) {
        g.fill(0, 0, width, height, BACKDROP);
    }

    public static void window(GuiGraphicsExtractor g, int left, int top, int right, int bottom) {
        g.fill(left, top, right, bottom, WINDOW);
    }

    public static void windowBorder(GuiGraphicsExtractor g, int left, int top, int right, int bottom) {
        outline(g, left, top, right, bottom, BORDER);
    }

    /** The header bar with an accent line below and the title, cut short of {@code titleRight}. */
    public static void brandedHeader(GuiGraphicsExtractor g, Font font, int left, int top, int right, int height,
            Component title, int titleRight) {
        g.fill(left, top, right, top + height, HEADER);
        g.fill(left, top + height - 1, right, top + height, ACCENT);
        ThemeText.line(g, font, title, left + 8, titleRight, Metrics.textY(top, height), TEXT,
                ThemeText.Align.LEFT, true);
    }

    public static void footerBar(GuiGraphicsExtractor g, int left, int top, int right, int bottom) {
        g.fill(left, top, right, bottom, HEADER);
        separator(g, left, right, top);
    }

    /** The dark stage the drone preview stands on. */
    public static void previewStage(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1) {
        framedBox(g, x0, y0, x1, y1, STAGE, BORDER);
    }

    /** A section title in the accent colour with a line below; it takes 14 px. */
    public static void sectionTitle(GuiGraphicsExtractor g, Font font, Component title, int x, int y, int width) {
        ThemeText.line(g, font, title, x, x + width, y + 2, ACCENT, ThemeText.Align.LEFT, true);
        separator(g, x, x + width, y + 12);
    }

    public static void framedBox(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int fill, int border) {
        g.fill(x0, y0, x1, y1, fill);
        outline(g, x0, y0, x1, y1, border);
    }

    /** A 3 px bar: the track over {@code height}, the thumb sized and placed by content height and scroll. */
    public static void scrollbar(GuiGraphicsExtractor g, int x, int y, int height, int total, int scroll,
            boolean dragging) {
        g.fill(x, y, x + 3, y + height, BORDER);
        if (total <= height || height <= 0) return;
        int thumb = Math.max(8, height * height / total);
        int top = y + (height - thumb) * Math.max(0, Math.min(scroll, total - height)) / (total - height);
        g.fill(x, top, x + 3, top + thumb, dragging ? ACCENT : 0xFF8A8D96);
    }

    public static void separator(GuiGraphicsExtractor g, int x0, int x1, int y) {
        g.fill(x0, y, x1, y + 1, BORDER);
    }

    public static void outline(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
        g.fill(x0, y0, x1, y0 + 1, color);
        g.fill(x0, y1 - 1, x1, y1, color);
        g.fill(x0, y0 + 1, x0 + 1, y1 - 1, color);
        g.fill(x1 - 1, y0 + 1, x1, y1 - 1, color);
    }
}
