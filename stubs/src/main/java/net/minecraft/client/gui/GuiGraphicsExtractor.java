// Stand-in for the game's GuiGraphicsExtractor (net.minecraft.client.gui): draws nothing, it records
// every text, fill and scissor change so that a screen can be printed as text.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Records draw calls in order; text outside the active scissor area is cut or left out. */
public class GuiGraphicsExtractor {

    /** One recorded draw call. */
    public sealed interface Op permits Text, Fill, Scissor {}

    /** A text as it is seen: the part inside the scissor area, at its position and colour (ARGB). */
    public record Text(int x, int y, int color, String text) implements Op {}

    public record Fill(int x0, int y0, int x1, int y1, int color) implements Op {}

    /** Scissor switched on for an area, or off ({@code enable} false: back to the previous area). */
    public record Scissor(boolean enable, int x0, int y0, int x1, int y1) implements Op {}

    private final List<Op> ops = new ArrayList<>();
    private final Deque<Scissor> scissors = new ArrayDeque<>();

    public void fill(int x0, int y0, int x1, int y1, int color) {
        ops.add(new Fill(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color));
    }

    public void text(Font font, String text, int x, int y, int color) {
        int from = 0;
        int to = text.length();
        Scissor area = scissors.peek();
        if (area != null) {
            // Rows outside the area are not seen; columns outside it are cut off.
            if (y + font.lineHeight <= area.y0() || y >= area.y1()) return;
            from = Math.max(0, Math.ceilDiv(area.x0() - x, Font.CHAR_WIDTH));
            to = Math.min(to, Math.max(0, (area.x1() - x) / Font.CHAR_WIDTH));
        }
        if (from < to) ops.add(new Text(x + from * Font.CHAR_WIDTH, y, color, text.substring(from, to)));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text.text(), x, y, color);
    }

    /** Limits drawing to the area, intersected with the area already active. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Scissor outer = scissors.peek();
        if (outer != null) {
            x0 = Math.max(x0, outer.x0());
            y0 = Math.max(y0, outer.y0());
            x1 = Math.min(x1, outer.x1());
            y1 = Math.min(y1, outer.y1());
        }
        Scissor area = new Scissor(true, x0, y0, Math.max(x0, x1), Math.max(y0, y1));
        scissors.push(area);
        ops.add(area);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        Scissor area = scissors.pop();
        ops.add(new Scissor(false, area.x0(), area.y0(), area.x1(), area.y1()));
    }

    // --- stand-in helpers for reading what was drawn ---

    public List<Op> ops() {
        return List.copyOf(ops);
    }

    public List<Text> texts() {
        return ops.stream().filter(Text.class::isInstance).map(Text.class::cast).toList();
    }

    /**
     * The seen texts top to bottom as lines; texts less than 5 px apart in height share a line,
     * ordered left to right and separated by at least two spaces.
     */
    public String print() {
        List<Text> sorted = new ArrayList<>(texts());
        sorted.sort(Comparator.comparingInt(Text::y).thenComparingInt(Text::x));
        StringBuilder out = new StringBuilder();
        List<Text> row = new ArrayList<>();
        for (Text text : sorted) {
            if (!row.isEmpty() && text.y() - row.getFirst().y() >= 5) {
                printRow(out, row);
                row.clear();
            }
            row.add(text);
        }
        if (!row.isEmpty()) printRow(out, row);
        return out.toString();
    }

    private static void printRow(StringBuilder out, List<Text> row) {
        row.sort(Comparator.comparingInt(Text::x));
        StringBuilder line = new StringBuilder();
        for (Text text : row) {
            int column = text.x() / Font.CHAR_WIDTH;
            if (!line.isEmpty()) line.append("  ");
            while (line.length() < column) line.append(' ');
            line.append(text.text());
        }
        out.append(line.toString().stripTrailing()).append('\n');
    }
}
