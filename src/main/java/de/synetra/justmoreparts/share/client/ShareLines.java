/*
 * Builds lists of colored, wrapped text rows for share panels and draws them into a clipped,
 * scrollable region. The describe method reads the decode, check and stats results already stored
 * in a ShareImportState, so nothing is re-decoded per frame; status, addStats and addShopping can
 * also be used on their own. Measuring and drawing both wrap text through rowsOf with the same 10
 * px row height and 3 px section gap, so the heights from height and scrollHeight match what
 * render draws. Callers keep a pixel scroll offset, bound it with clampScroll against
 * scrollHeight, and pass it to render.
 */
package de.synetra.justmoreparts.share.client;

import de.synetra.justmoreparts.share.PartAliases;
import de.synetra.justmoreparts.share.ShareContent;
import de.synetra.justmoreparts.share.ShareDecoded;
import de.synetra.justmoreparts.share.ShareFormat;
import de.synetra.justmoreparts.share.ShareStatus;
import de.synetra.justmoreparts.share.ShareTables;
import de.synetra.propwash.api.build.BuildCheck;
import de.synetra.propwash.api.build.BuildStats;
import de.synetra.propwash.api.build.ImportResult;
import de.synetra.propwash.api.build.ImportStatus;
import de.synetra.propwash.ui.client.theme.ThemeDraw;
import de.synetra.propwash.ui.client.theme.ThemeText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * Colored, wrapped text lines for share panels, with section headers, scrolling and a scrollbar.
 */
public final class ShareLines {

	/** Horizontal indent for sublines. */
	public static final int INDENT = 8;
	/** Text width reserved for the scrollbar when the region is too low. */
	public static final int SCROLLBAR_SPACE = 7;

	private ShareLines() {
	}

	/**
	 * One logical line before wrapping: indent is in pixels, and a section line gets 3 px of extra
	 * space above it and a separator below it when drawn.
	 */
	public record Line(Component text, int color, boolean section, int indent) {

		public static Line of(Component text, int color) {
			return new Line(text, color, false, 0);
		}

		public static Line indented(Component text, int color) {
			return new Line(text, color, false, INDENT);
		}

		public static Line section(Component text) {
			// Section headers always use the same amber color; only plain and indented lines take
			// a caller color.
			return new Line(text, 0xFFFFBB00, true, 0);
		}
	}

	/** Locale of current language -- all displayed numbers follow it (same values, localized format). */
	public static Locale locale() {
		// When no client instance is available, numbers are formatted with Locale.ROOT instead of
		// the selected language.
		Minecraft minecraft = Minecraft.getInstance();
		return minecraft == null ? Locale.ROOT : ShareFormat.locale(minecraft.getLanguageManager().getSelected());
	}

	/** Status line of a decode result. */
	public static Line status(ShareDecoded decoded) {
		// EMPTY is checked before ok() so that blank input shows a neutral grey hint instead of a
		// red error.
		if (decoded.status() == ShareStatus.EMPTY) {
			return Line.of(Component.translatable("justmoreparts.share.import.empty"), 0xFF969696);
		}
		if (!decoded.ok()) {
			return Line.of(Component.translatable(decoded.status().translationKey()), 0xFFF2665E);
		}
		return Line.of(Component.translatable("justmoreparts.share.import.readable",
			ShareFormat.layerList(decoded.layers())), 0xFF5BC85B);
	}

	/**
	 * Detailed view of an analyzed share code: parts, check results, stats, extra layers and
	 * shopping list.
	 */
	public static List<Line> describe(ShareImportState state, @Nullable ShoppingList shopping, boolean creative) {
		List<Line> lines = new ArrayList<>();
		ShareDecoded decoded = state.decoded();
		lines.add(status(decoded));
		// A failed decode yields only the status line; the sections below need decoded content.
		if (!decoded.ok()) {
			return lines;
		}
		ShareContent content = decoded.require();
		content.name().ifPresent(name -> lines.add(Line.of(Component.translatable(
			"justmoreparts.share.import.name", Component.literal(name)), 0xFFE8E8E8)));

		lines.add(Line.section(Component.translatable("justmoreparts.share.section.parts")));
		// Each slot gets its own indented line, with a color chosen by partColor from the same
		// unknown and wrong-kind lists that partLine uses.
		for (ShareFormat.Slot slot : ShareFormat.slots(content.build())) {
			lines.add(Line.indented(partLine(slot, decoded), partColor(slot.id(), decoded)));
		}
		if (!decoded.unknownParts().isEmpty()) {
			lines.add(Line.of(Component.translatable("justmoreparts.share.import.unknown",
				decoded.unknownParts().size()), 0xFFF2665E));
		}
		if (!decoded.wrongKind().isEmpty()) {
			lines.add(Line.of(Component.translatable("justmoreparts.share.import.wrong_kind",
				ShareFormat.idList(decoded.wrongKind())), 0xFFF0A030));
		}
		for (PartAliases.Rename rename : decoded.renamed()) {
			lines.add(Line.indented(Component.translatable("justmoreparts.share.import.renamed",
				Component.literal(rename.from().toString()), Component.literal(rename.to().toString())),
				0xFFB0B0B0));
		}

		// The check is absent when the parts are not all known or the check threw during analysis,
		// so no problem or warning lines appear then.
		if (state.check().isPresent()) {
			BuildCheck check = state.check().get();
			for (String problem : check.problems()) {
				lines.add(Line.of(Component.translatable(BuildCheck.translationKey(problem)), 0xFFF2665E));
			}
			for (String warning : check.warnings()) {
				lines.add(Line.of(Component.translatable(BuildCheck.translationKey(warning)), 0xFFF0A030));
			}
		}
		state.stats().ifPresent(stats -> addStats(lines, stats));

		// Layer lines are collected first so the extras header is added only when at least one of
		// paint, tune or OSD is present.
		List<Line> layers = new ArrayList<>();
		content.paint().ifPresent(paint -> layers.add(Line.indented(
			Component.translatable("justmoreparts.share.import.paint", paint.colors().size()), 0xFFB0B0B0)));
		content.tune().ifPresent(tune -> layers.add(Line.indented(
			Component.translatable("justmoreparts.share.import.tune", tune.values().size()), 0xFFB0B0B0)));
		content.osd().ifPresent(osd -> layers.add(Line.indented(
			Component.translatable("justmoreparts.share.import.osd", osd.version()), 0xFFB0B0B0)));
		if (!layers.isEmpty()) {
			lines.add(Line.section(Component.translatable("justmoreparts.share.section.extras")));
			lines.addAll(layers);
		}

		// Shopping information needs every part resolved; in creative mode a note replaces the
		// counts, and a null list adds no shopping section at all.
		if (decoded.partsKnown()) {
			if (creative) {
				lines.add(Line.section(Component.translatable("justmoreparts.share.section.shopping")));
				lines.add(Line.indented(Component.translatable("justmoreparts.share.shopping.creative"),
					0xFFB0B0B0));
			} else if (shopping != null) {
				addShopping(lines, shopping);
			}
		}
		if (!decoded.skipped().isEmpty()) {
			lines.add(Line.of(Component.translatable("justmoreparts.share.import.skipped",
				Component.literal(String.join(", ", decoded.skipped()))), 0xFF969696));
		}
		return lines;
	}

	private static MutableComponent partLine(ShareFormat.Slot slot, ShareDecoded decoded) {
		MutableComponent name;
		// Unknown parts have no name to look up, so the raw identifier is shown through
		// ShareTables.display; for example, a pw1.unknown.7 namespace with path x shows as ?7:x.
		// Unknown is tested before wrong kind.
		if (decoded.unknownParts().contains(slot.id())) {
			name = Component.literal(ShareTables.display(slot.id()))
				.append(" ").append(Component.translatable("justmoreparts.share.part.unknown"));
		} else if (decoded.wrongKind().contains(slot.id())) {
			name = ShareFormat.partName(slot.id())
				.append(" ").append(Component.translatable("justmoreparts.share.part.wrong_kind"));
		} else {
			name = ShareFormat.partName(slot.id());
		}
		return ShareFormat.partLine(slot, name, "justmoreparts.share.import.part");
	}

	/**
	 * Same precedence as partLine: red for unknown, orange for wrong kind, light grey otherwise.
	 */
	private static int partColor(Identifier id, ShareDecoded decoded) {
		if (decoded.unknownParts().contains(id)) {
			return 0xFFF2665E;
		}
		return decoded.wrongKind().contains(id) ? 0xFFF0A030 : 0xFFE8E8E8;
	}

	/** Stats section: mass, flight times, speed and stats warnings. */
	public static void addStats(List<Line> lines, BuildStats stats) {
		// Mass, speed and current are shown with 0 decimals, while thrust-to-weight and the flight
		// times use 1, all in the client locale.
		Locale locale = locale();
		lines.add(Line.section(Component.translatable("justmoreparts.share.section.stats")));
		lines.add(Line.indented(Component.translatable("justmoreparts.share.stats.mass",
			ShareFormat.number(stats.massGrams(), 0, locale),
			ShareFormat.number(stats.thrustToWeight(), 1, locale)), 0xFFE8E8E8));
		lines.add(Line.indented(Component.translatable("justmoreparts.share.stats.time",
			ShareFormat.number(stats.hoverFlightTimeMin(), 1, locale),
			ShareFormat.number(stats.cruiseFlightTimeMin(), 1, locale)), 0xFFE8E8E8));
		lines.add(Line.indented(Component.translatable("justmoreparts.share.stats.time_style",
			ShareFormat.number(stats.mixedFlightTimeMin(), 1, locale),
			ShareFormat.number(stats.aggressiveFlightTimeMin(), 1, locale)), 0xFFE8E8E8));
		lines.add(Line.indented(Component.translatable("justmoreparts.share.stats.speed",
			ShareFormat.number(stats.topSpeedKmh(), 0, locale),
			ShareFormat.number(stats.fullThrottleCurrentA(), 0, locale)), 0xFFE8E8E8));
		for (String warning : stats.warnings()) {
			lines.add(Line.indented(Component.translatable(BuildStats.warningTranslationKey(warning)), 0xFFF0A030));
		}
	}

	/**
	 * Shopping list section: owned and missing pieces per part, then the total.
	 */
	public static void addShopping(List<Line> lines, ShoppingList shopping) {
		lines.add(Line.section(Component.translatable("justmoreparts.share.section.shopping")));
		for (ShoppingList.Entry entry : shopping.entries()) {
			MutableComponent name = ShareFormat.partName(entry.id());
			// Fully owned parts show the needed count in green; otherwise the line shows the
			// missing and needed counts in red.
			if (entry.missing() == 0) {
				lines.add(Line.indented(
					Component.translatable("justmoreparts.share.shopping.have", entry.needed(), name), 0xFF5BC85B));
			} else {
				lines.add(Line.indented(Component.translatable("justmoreparts.share.shopping.missing",
					entry.missing(), entry.needed(), name), 0xFFF2665E));
			}
		}
		// The closing total is green with a complete message when nothing is missing, and orange
		// with the missing piece count otherwise.
		int missing = shopping.missingPieces();
		lines.add(Line.indented(missing == 0
			? Component.translatable("justmoreparts.share.shopping.complete")
			: Component.translatable("justmoreparts.share.shopping.total", missing),
			missing == 0 ? 0xFF5BC85B : 0xFFF0A030));
	}

	/**
	 * An empty cost map yields a single "free" line; otherwise each dye gets one line with its
	 * amount.
	 */
	public static void addPaintCost(List<Line> lines, Map<String, Integer> cost) {
		if (cost.isEmpty()) {
			lines.add(Line.indented(Component.translatable("justmoreparts.share.paint_cost.free"), 0xFFB0B0B0));
			return;
		}
		for (Map.Entry<String, Integer> entry : cost.entrySet()) {
			lines.add(Line.indented(Component.translatable("justmoreparts.share.paint_cost.dye",
				entry.getValue(), ShareFormat.dyeName(entry.getKey())), 0xFFE8E8E8));
		}
	}

	/** Result of an import attempt, with missing parts and dyes. */
	public static List<Line> result(ImportResult result) {
		List<Line> lines = new ArrayList<>();
		// Successful statuses are green, BUSY is orange as a retryable state, and every other
		// failure is red.
		int color = result.status().success() ? 0xFF5BC85B
			: (result.status() == ImportStatus.BUSY ? 0xFFF0A030 : 0xFFF2665E);
		lines.add(Line.of(Component.translatable(result.status().translationKey()), color));
		// ShoppingList.count turns the missing part list into a map keyed by identifier, so each
		// part appears once with its count.
		for (Map.Entry<Identifier, Integer> entry : ShoppingList.count(result.missingParts()).entrySet()) {
			lines.add(Line.indented(Component.translatable("justmoreparts.share.result.missing_part",
				entry.getValue(), ShareFormat.partName(entry.getKey())), 0xFFF2665E));
		}
		for (Map.Entry<String, Integer> entry : result.missingDyes().entrySet()) {
			lines.add(Line.indented(Component.translatable("justmoreparts.share.result.missing_dye",
				entry.getValue(), ShareFormat.dyeName(entry.getKey())), 0xFFF2665E));
		}
		return lines;
	}

	// --- layout and drawing ---

	/** Total height of the wrapped lines within the given text width. */
	public static int height(Font font, List<Line> lines, int width) {
		int total = 0;
		for (Line line : lines) {
			// Each wrapped row adds 10 px, and a section line adds 3 px more, matching the gap
			// render adds; for example, a one-row header is 13 px and a two-row plain line is 20
			// px.
			total += rowsOf(font, line, width).size() * 10 + (line.section() ? 3 : 0);
		}
		return total;
	}

	/** Usable text width: narrower for scrollbar if lines do not fit. */
	public static int textWidth(Font font, List<Line> lines, int width, int height) {
		// Measures at full width first; only if that overflows the region is the width reduced by
		// SCROLLBAR_SPACE.
		return height(font, lines, width) > height ? width - SCROLLBAR_SPACE : width;
	}

	/**
	 * Measures at the same width render will use, so the result equals render's returned total and
	 * is the right bound for clampScroll.
	 */
	public static int scrollHeight(Font font, List<Line> lines, int width, int height) {
		return height(font, lines, textWidth(font, lines, width, height));
	}

	/**
	 * Draws lines in region `[x, x+width) x [y, y+height)` scrolled by `scroll` (in pixels), with
	 * scissor clipping. The scrollbar is drawn only if the lines do not fit. Returns total height of
	 * all lines.
	 */
	public static int render(GuiGraphicsExtractor g, Font font, List<Line> lines,
		int x, int y, int width, int height, int scroll) {
		int textWidth = textWidth(font, lines, width, height);
		int total = height(font, lines, textWidth);
		g.enableScissor(x, y, x + width, y + height);
		// Drawing starts scroll pixels above the top edge; rows outside the region are not drawn
		// but still advance row, so later lines stay in place.
		int row = y - scroll;
		for (Line line : lines) {
			if (line.section()) {
				row += 3;
			}
			boolean titleShown = false;
			for (FormattedCharSequence text : rowsOf(font, line, textWidth)) {
				// Rows that are only partly inside the region are skipped rather than cut by the
				// scissor.
				if (fullyVisible(row, y, y + height)) {
					ThemeText.text(g, font, text, x + line.indent(), row, line.color());
					titleShown = true;
				}
				row += 10;
			}
			// titleShown ties the separator to a header with at least one drawn row; row - 1 is
			// the pixel just above the next line.
			if (line.section() && titleShown && row - 1 < y + height) {
				// Separator below a visible section header, only if it lies inside the region.
				ThemeDraw.separator(g, x, x + textWidth, row - 1);
			}
		}
		g.disableScissor();
		if (total > height) {
			// The scrollbar sits 3 px inside the right edge, within the width that textWidth
			// reserved.
			ThemeDraw.scrollbar(g, x + width - 3, y, height, total, scroll, false);
		}
		return total;
	}

	/** Rows of a line wrapped to the width minus its indent, at least 8 px wide; used by height and drawing. */
	private static List<FormattedCharSequence> rowsOf(Font font, Line line, int width) {
		// The max keeps the wrap width at least INDENT even in very narrow regions; for example,
		// width 5 with indent 8 still wraps at 8 px instead of a non-positive width.
		return font.split(line.text(), Math.max(INDENT, width - line.indent()));
	}

	/**
	 * A row is shown only when it lies completely in the region, including a one-pixel reserve
	 * below the glyphs.
	 */
	public static boolean fullyVisible(int row, int top, int bottom) {
		// Rows count as 8 px of glyphs plus a 1 px reserve; with bottom 100, a row at 91 ends at
		// 100 and is shown, while a row at 92 is not.
		return row >= top && row + 8 + 1 <= bottom;
	}

	/** Wraps a share code into lines that fit the given pixel width. */
	public static List<String> wrapCode(Font font, String code, int width) {
		// Widths are measured with the font itself, so the code lines fit the pixels that are
		// actually drawn.
		return ShareFormat.wrapCode(code, width, font::width);
	}

	/** Scroll offset held in `[0, max(0, total - height)]`. */
	public static int clampScroll(int scroll, int total, int height) {
		// The offset is never negative and never exceeds total minus height; with total 150 and
		// height 100, scroll 70 becomes 50, and with total 80 any scroll becomes 0.
		return Math.max(0, Math.min(scroll, Math.max(0, total - height)));
	}
}
