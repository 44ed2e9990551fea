// Stand-in for the game's EditBox (net.minecraft.client.gui.components): a one-line text field with
// a length cap, a hint, a cursor and a highlight (selection), telling a responder about changes.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class EditBox extends AbstractWidget {

    protected final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int highlight;
    private @Nullable Component hint;
    private @Nullable Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Caps the length; a longer value is cut (and the responder told). */
    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) setValue(value);
    }

    public void setHint(Component hint) { this.hint = hint; }

    public @Nullable Component getHint() { return hint; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    /** Sets the text (cut to the cap), puts the cursor at its end and tells the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = highlight = value.length();
        changed();
    }

    public String getValue() { return value; }

    /** Typing: replaces the highlighted text by as much of {@code text} as the cap allows. */
    public void insertText(String text) {
        if (!active) return;
        int from = Math.min(cursor, highlight);
        int to = Math.max(cursor, highlight);
        int room = maxLength - (value.length() - (to - from));
        String typed = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        value = value.substring(0, from) + typed + value.substring(to);
        cursor = highlight = from + typed.length();
        changed();
    }

    /** The text between cursor and highlight. */
    public String getHighlighted() {
        return value.substring(Math.min(cursor, highlight), Math.max(cursor, highlight));
    }

    public int getCursorPosition() { return cursor; }

    /** Moves the cursor (the highlight end stays). */
    public void setCursorPosition(int position) { cursor = clamp(position); }

    public void setHighlightPos(int position) { highlight = clamp(position); }

    /** Cursor to the start; {@code select} keeps the highlight end, so the text between is selected. */
    public void moveCursorToStart(boolean select) { moveCursorTo(0, select); }

    public void moveCursorToEnd(boolean select) { moveCursorTo(value.length(), select); }

    public void moveCursorTo(int position, boolean select) {
        cursor = clamp(position);
        if (!select) highlight = cursor;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, value.length()));
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    /** The part of the value that fits the box, scrolled so that the cursor is seen. */
    protected String visibleText(int innerWidth) {
        int chars = Math.max(1, innerWidth / Font.CHAR_WIDTH);
        int start = Math.max(0, cursor - chars);
        return font.plainSubstrByWidth(value.substring(start), innerWidth);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, 0xFF000000);
        int textY = getY() + (getHeight() - 8) / 2;
        if (value.isEmpty() && hint != null) {
            Integer rgb = hint.getStyle().getColor();
            g.text(font, font.plainSubstrByWidth(hint.getString(), getWidth() - 8), getX() + 4, textY,
                    rgb == null ? 0xFF808080 : 0xFF000000 | rgb);
        } else {
            g.text(font, visibleText(getWidth() - 8), getX() + 4, textY, active ? 0xFFE0E0E0 : 0xFF707070);
        }
    }
}
