// Stand-in for the host mod's Metrics (de.synetra.propwash.ui.client.theme): shared layout numbers.
package de.synetra.propwash.ui.client.theme;

public final class Metrics {

    /** Height of the glyphs of one text row. */
    public static final int GLYPH_HEIGHT = 8;

    private Metrics() {
    }

    /** The text row that centres one line of glyphs in a box of the height starting at {@code top}. */
    public static int textY(int top, int height) {
        return top + (height - GLYPH_HEIGHT) / 2;
    }
}
