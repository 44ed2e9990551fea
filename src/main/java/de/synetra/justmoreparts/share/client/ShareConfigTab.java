/*
 * Implements a config-panel tab that turns the held drone into a share code and imports a pasted
 * code. build() lays out the widgets from top to bottom and records y positions and wrapped row
 * counts; extract() then draws the text in the gaps left between those widgets. tick() recomputes
 * the row counts and rebuilds the tab when they change. Pasted text goes through onInput into the
 * ShareImportState, and the decoded content drives the enabled buttons, the summary and the
 * scrollable detail column. Tune, paint and creative build requests pass through send, which keeps
 * only the newest future in pending so that older answers are dropped.
 */
package de.synetra.justmoreparts.share.client;

import de.synetra.justmoreparts.share.ShareCodec;
import de.synetra.justmoreparts.share.ShareContent;
import de.synetra.justmoreparts.share.ShareDecoded;
import de.synetra.justmoreparts.share.ShareException;
import de.synetra.justmoreparts.share.ShareFormat;
import de.synetra.justmoreparts.share.ShareLayer;
import de.synetra.justmoreparts.share.ShareOsd;
import de.synetra.justmoreparts.share.ShareTables;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.BuildCheck;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.build.ImportLayer;
import de.synetra.propwash.api.build.ImportRequest;
import de.synetra.propwash.api.build.ImportResult;
import de.synetra.propwash.api.build.ImportStatus;
import de.synetra.propwash.api.build.ImportTarget;
import de.synetra.propwash.api.build.PaintSpec;
import de.synetra.propwash.api.client.OsdLayoutSpec;
import de.synetra.propwash.api.client.PropwashClientApi;
import de.synetra.propwash.ui.client.config.ConfigTab;
import de.synetra.propwash.ui.client.theme.ThemeDraw;
import de.synetra.propwash.ui.client.theme.ThemeText;
import de.synetra.propwash.ui.client.widget.FlatButton;
import de.synetra.propwash.ui.client.widget.TextField;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Share-code tab in the config panel: the upper section exports the held drone as a
 * code, the lower section pastes and imports a code (tune, paint and OSD layout are
 * applied separately, each with its own feedback). The stand-alone {@link ShareScreen}
 * goes through the same {@link ShareImportState} and {@link ShareLines}, so both
 * surfaces are the same feature.
 *
 * <p>Once the tab is discarded or saved, {@link #active()} returns {@code null}.
 */
public final class ShareConfigTab extends ConfigTab {

    public static final String ID = "justmoreparts:sharecode";
    public static final int ORDER = 1000;

    /** Height of the paste field. */
    private static final int INPUT_HEIGHT = 16;

    /** Ticks after a BUSY answer before the import buttons re-enable. */
    private static final int BUSY_TICKS = 20;

    /** Largest accepted paste in the field; anything longer is cut off. */
    private static final int MAX_INPUT_LENGTH = 8_000;

    /** Minimum number of rows reserved for the import summary. */
    private static final int SUMMARY_LINES = 3;

    /** The preview column's width, and the room the detail area needs before it is shown. */
    private static final int PREVIEW_WIDTH = 120;
    /**
     * The preview column is drawn only when the tab is at least PREVIEW_MIN_WIDTH wide and the
     * detail area is at least PREVIEW_MIN_HEIGHT tall. Its stage is never taller than
     * PREVIEW_MAX_HEIGHT.
     */
    private static final int PREVIEW_MIN_WIDTH = 330;
    private static final int PREVIEW_MIN_HEIGHT = 60;
    private static final int PREVIEW_MAX_HEIGHT = 90;

    /**
     * build sets this to the built instance. discard and save clear it only while it still points
     * at that instance, so an older tab never clears a newer one.
     */
    private static @Nullable ShareConfigTab active;

    /**
     * Holds the pasted text and its decoded result. The constructor seeds it, so the state exists
     * before the first build.
     */
    private final ShareImportState state = new ShareImportState();

    private @Nullable EditBox input;
    private @Nullable FlatButton copyButton;
    private @Nullable FlatButton tuneButton;
    private @Nullable FlatButton paintButton;
    private @Nullable FlatButton osdButton;
    private @Nullable FlatButton buildButton;
    /**
     * Refilled on every build. Index i matches ShareScreen.EXPORT_TOGGLES.get(i), and
     * updateButtons relies on that pairing.
     */
    private final List<FlatButton> exportToggles = new ArrayList<>();
    /**
     * Naming state seen at the last updateButtons, reset to true on build. The name toggle's
     * tooltip is replaced only when the current state differs from this value.
     */
    private boolean heldNamed = true;

    private @Nullable Component exportStatus;
    private int exportColor = -5197648;
    private List<ShareLines.Line> resultLines = List.of();
    /**
     * Future of the latest request. send replaces it and onInput clears it, so callbacks from any
     * other future see a mismatch and return.
     */
    private @Nullable CompletableFuture<ImportResult> pending;
    private @Nullable ImportResult lastResult;
    /**
     * Counts down once per tick. While it is positive, ready() is false.
     */
    private int busyTicks;
    /**
     * Incremented once per extract call and read through frames().
     */
    private long frames;
    /**
     * The y positions below are recorded in build and reused by extract, flowProblem and
     * mouseScrolled.
     */
    private int heldY;
    private int exportStatusY;
    private int importTitleY;
    private int summaryY;
    private int resultY;
    private int inputY;
    /**
     * Row counts reserved at the last build. tick compares them with the current wrapping to
     * decide on a rebuild.
     */
    private int heldRows = 1;
    private int statusRows = 1;
    private int summaryRows = SUMMARY_LINES;
    /**
     * Set by tick just before host.rebuild, so the next build can restore the field's focus and
     * caret.
     */
    private boolean refocus;
    private int refocusCursor;
    /**
     * Pixel offset into the detail column. onInput resets it, and extract and mouseScrolled clamp
     * it.
     */
    private int scroll;
    /**
     * Both values are measured in extract; mouseScrolled uses them for its hit test and to tell
     * whether any scrolling is needed.
     */
    private int detailTotal;
    private int detailHeight;

    public ShareConfigTab() {
        // Keep what the user pasted last even before the tab has ever been built.
        state.update(ShareSettings.lastInput());
    }

    /** The currently built tab, or null. */
    public static @Nullable ShareConfigTab active() {
        return active;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public Component title() {
        return Component.translatable("justmoreparts.share.config.title");
    }

    @Override
    public int order() {
        return ORDER;
    }

    @Override
    public Storage storage() {
        return Storage.MIXED;
    }

    @Override
    public String mixedStorageKey() {
        return "justmoreparts.share.config.footer";
    }

    @Override
    public boolean hasDefaults() {
        return false;
    }

    public ShareImportState state() {
        return state;
    }

    public long frames() {
        return frames;
    }

    public @Nullable ImportResult lastResult() {
        return lastResult;
    }

    public List<ShareLines.Line> resultLines() {
        return resultLines;
    }

    public @Nullable Component exportStatus() {
        return exportStatus;
    }

    @Override
    protected void build() {
        active = this;
        Font font = host.font();
        // Content starts below the export section title, which extract draws at this.y.
        int y = this.y + 14 + 6;

        heldY = y;
        exportToggles.clear();
        heldNamed = true;
        // Each wrapped row takes 10 px, and a 2 px gap follows the held-drone line.
        heldRows = ShareConfigTab.rows(font, heldLine(), width);
        y += heldRows * 10 + 2;
        Component copy = Component.translatable("justmoreparts.share.config.copy");
        int copyWidth = font.width(copy) + 20;
        // The export toggles share the row with the copy button when each gets at least
        // 44 px; otherwise they take a full row of their own above the button.
        int count = ShareScreen.EXPORT_TOGGLES.size();
        // Example with width 300, copyWidth 60 and three toggles: (300-60-18)/3 = 74, so the
        // toggles share the row. With width 200 it gives 40 < 44, so the toggles get their own
        // row, each (200-12)/3 = 62 px wide.
        int toggleWidth = (width - copyWidth - count * 6) / count;
        boolean oneRow = toggleWidth >= 44;
        if (!oneRow) {
            toggleWidth = (width - (count - 1) * 6) / count;
        }
        for (int i = 0; i < count; i++) {
            ShareLayer layer = ShareScreen.EXPORT_TOGGLES.get(i);
            // A toggle shows as on only when the setting is on and the layer is exportable, so the
            // name toggle reads off for an unnamed drone whatever the stored setting.
            FlatButton toggle = new FlatButton(x + i * (toggleWidth + 6), y, toggleWidth, 14,
                    Component.translatable(layer.translationKey()), FlatButton.Style.NORMAL,
                    () -> ShareSettings.exports(layer) && exportable(layer),
                    () -> ShareSettings.toggleExport(layer));
            toggle.setTooltip(
                    Tooltip.create(Component.translatable("justmoreparts.share.export.toggle." + layer.key())));
            exportToggles.add(host.addWidget(toggle));
        }
        if (!oneRow) {
            y += 16;
        }
        // In one-row mode the copy button is right-aligned beside the toggles; otherwise it starts
        // at the left edge on the next row.
        copyButton = host.addWidget(new FlatButton(oneRow ? x + width - copyWidth : x, y, copyWidth, 14,
                copy, FlatButton.Style.PRIMARY, this::copyHeld));
        y += 16;
        exportStatusY = y;
        // Rows are reserved for the status as it is now. If a later report wraps differently, tick
        // notices and rebuilds.
        statusRows = statusRowCount(font);
        y += statusRows * 10 + 6;

        importTitleY = y;
        y += 20;
        Component paste = Component.translatable("justmoreparts.share.import.paste");
        int pasteWidth = font.width(paste) + 16;
        inputY = y;
        // The field leaves room for the paste button plus a 6 px gap.
        EditBox box = new TextField(font, x, y, width - pasteWidth - 6, INPUT_HEIGHT,
                Component.translatable("justmoreparts.share.import.field"));
        box.setMaxLength(MAX_INPUT_LENGTH);
        box.setHint(ThemeText.colored(Component.translatable("justmoreparts.share.import.hint"), -10592674));
        box.setValue(state.text());
        // Show the start of the pasted text rather than its end.
        box.moveCursorToStart(false);
        // The responder is attached after setValue, so restoring the text during a build does not
        // run onInput again.
        box.setResponder(this::onInput);
        input = host.addWidget(box);
        if (refocus) {
            refocus = false;
            // The caret is clamped to the restored text's length, and the highlight is set to the
            // same position so nothing is selected.
            box.setCursorPosition(Math.min(refocusCursor, box.getValue().length()));
            box.setHighlightPos(box.getCursorPosition());
            host.screen().setFocused(box);
        }
        FlatButton pasteButton = new FlatButton(x + width - pasteWidth, y + 1, pasteWidth, 14, paste,
                FlatButton.Style.NORMAL, this::paste);
        pasteButton.setTooltip(Tooltip.create(Component.translatable("justmoreparts.share.import.paste.tooltip")));
        host.addWidget(pasteButton);
        y += INPUT_HEIGHT + 6;

        summaryY = y;
        // At least SUMMARY_LINES rows are reserved even when the summary is shorter.
        summaryRows = summaryRowCount(font);
        y += summaryRows * 10 + 6;
        // One row of 4 buttons when the widest label fits each of four columns,
        // else two rows of 2; the result area begins below them.
        List<Component> labels = List.of(Component.translatable("justmoreparts.share.config.tune"),
                Component.translatable("justmoreparts.share.config.paint"),
                Component.translatable("justmoreparts.share.config.osd"),
                Component.translatable(creative() ? "justmoreparts.share.config.create"
                        : "justmoreparts.share.config.shopping"));
        int widest = 0;
        for (Component label : labels) {
            widest = Math.max(widest, font.width(label) + 12);
        }
        // Four columns are used when a quarter of the width minus three 6 px gaps fits the widest
        // label plus 12 px. Example: width 300 gives 70, so a widest label of 60 yields 4 columns
        // of (300-18)/4 = 70 px; otherwise the layout uses 2 columns of (300-6)/2 = 147 px.
        int columns = (width - 18) / 4 >= widest ? 4 : 2;
        int buttonWidth = (width - (columns - 1) * 6) / columns;
        List<FlatButton> buttons = new ArrayList<>();
        // labels, actions and tooltips are matched by index. Index 3 is the build-or-shop button,
        // styled primary only in creative.
        List<Runnable> actions = List.of(this::sendTune, this::sendPaint, this::applyOsd, this::buildOrShop);
        List<String> tooltips = List.of("justmoreparts.share.config.tune.tooltip",
                "justmoreparts.share.config.paint.tooltip", "justmoreparts.share.config.osd.tooltip",
                creative() ? "justmoreparts.share.config.create.tooltip"
                        : "justmoreparts.share.config.shopping.tooltip");
        for (int i = 0; i < 4; i++) {
            int column = i % columns;
            int row = i / columns;
            FlatButton button = new FlatButton(x + column * (buttonWidth + 6), y + row * 16, buttonWidth,
                    14, labels.get(i), i == 3 && creative() ? FlatButton.Style.PRIMARY
                            : FlatButton.Style.NORMAL, actions.get(i));
            button.setTooltip(Tooltip.create(Component.translatable(tooltips.get(i))));
            buttons.add(host.addWidget(button));
        }
        tuneButton = buttons.get(0);
        paintButton = buttons.get(1);
        osdButton = buttons.get(2);
        buildButton = buttons.get(3);
        // 4/columns gives one row for 4 columns or two rows for 2 columns, each 16 px high.
        y += (4 / columns) * 16 + 6;

        resultY = y;
        updateButtons();
    }

    /** Whether a layer can be exported from the held drone; a name needs a named drone. */
    public boolean exportable(ShareLayer layer) {
        // Every layer except NAME is exportable. NAME needs a held drone whose data carries a
        // name.
        return layer != ShareLayer.NAME || PropwashClientApi.heldDrone().flatMap(DroneData::name).isPresent();
    }

    private boolean creative() {
        Minecraft minecraft = Minecraft.getInstance();
        // No player counts as not creative.
        return minecraft.player != null && minecraft.player.hasInfiniteMaterials();
    }

    private void onInput(String text) {
        // The last input is stored on every responder call, before the state decides whether
        // anything changed.
        ShareSettings.lastInput(text);
        // When update returns true, the scroll, the feedback and the pending future are reset.
        // Dropping pending makes the answer of a request still in flight get ignored.
        if (state.update(text)) {
            scroll = 0;
            resultLines = List.of();
            pending = null;
            updateButtons();
        }
    }

    /** Puts a code into the field and decodes it at once. */
    public void setInput(String text) {
        // Before build there is no field, but the state is still updated.
        if (input != null) {
            input.setValue(text);
        }
        onInput(text);
    }

    /** Fills the field from the clipboard without whitespace, cut to the field's capacity. */
    public void paste() {
        String text = ShareConfigTab.compact(host.minecraft().keyboardHandler.getClipboard());
        // The cut matches the field's max length, so the state never decodes more text than the
        // field can hold.
        setInput(text.length() > MAX_INPUT_LENGTH ? text.substring(0, MAX_INPUT_LENGTH) : text);
    }

    /** The held drone's share code, or an announced reason why there is none. */
    public Optional<String> exportHeld() {
        Optional<DroneData> held = PropwashClientApi.heldDrone();
        if (held.isEmpty()) {
            report(Component.translatable("justmoreparts.share.config.no_drone"),
                    -1007568);
            return Optional.empty();
        }
        Set<ShareLayer> layers = ShareSettings.exportLayers();
        String code;
        try {
            Optional<ShareOsd> osd = Optional.empty();
            // The current OSD layout is read only when the OSD layer is selected for export.
            if (layers.contains(ShareLayer.OSD)) {
                OsdLayoutSpec current = PropwashClientApi.osd().current();
                osd = Optional.of(new ShareOsd(current.version(), current.json()));
            }
            code = ShareCodec.encode(ShareContent.of(held.get(), layers, osd));
        } catch (IllegalArgumentException e) {
            report(Component.translatable("justmoreparts.share.export.not_shareable", ShareException.reason(e)),
                    -891298);
            return Optional.empty();
        }
        // An encoded code that fails ShareCodec.fits is reported with its own length and
        // ShareTables.MAX_INPUT_CHARS.
        if (!ShareCodec.fits(code)) {
            report(Component.translatable("justmoreparts.share.export.too_long", code.length(),
                    ShareTables.MAX_INPUT_CHARS), -891298);
            return Optional.empty();
        }
        return Optional.of(code);
    }

    /** {@link #exportHeld()} and the clipboard write, with feedback; false means nothing was copied. */
    public boolean copyHeld() {
        Optional<String> code = exportHeld();
        if (code.isEmpty()) {
            return false;
        }
        // The clipboard is written only after a successful export, and the status shows the code's
        // length.
        host.minecraft().keyboardHandler.setClipboard(code.get());
        report(Component.translatable("justmoreparts.share.export.copied", code.get().length()),
                -10762149);
        return true;
    }

    /**
     * Only the fields change here. If the new text wraps to a different row count, the next tick
     * rebuilds the layout.
     */
    private void report(Component text, int color) {
        exportStatus = text;
        exportColor = color;
    }

    /**
     * The cost of applying the imported paint to the drone in the main hand, or empty if
     * there is no paint, the player is in creative, or the main hand holds no drone.
     */
    public Optional<Map<String, Integer>> paintCost() {
        Optional<PaintSpec> paint = state.content().flatMap(ShareContent::paint);
        Minecraft minecraft = host.minecraft();
        if (paint.isEmpty() || creative() || minecraft.player == null) {
            return Optional.empty();
        }
        // The price is computed for the main-hand stack, not for PropwashClientApi.heldDrone().
        ItemStack held = minecraft.player.getMainHandItem();
        if (!PropwashApi.builds().isDrone(held)) {
            return Optional.empty();
        }
        return Optional.of(PropwashApi.builds().paintCost(held, paint.get()));
    }

    /** Buttons are inert while a request is pending, or just announced {@code BUSY}. */
    private boolean ready() {
        // Both conditions must hold: the BUSY countdown has run out and no request is in flight.
        return busyTicks <= 0 && (pending == null || pending.isDone());
    }

    /** Sends the decoded tune layer; returns the pending future, or null if inert. */
    public @Nullable CompletableFuture<ImportResult> sendTune() {
        Optional<ShareContent> content = state.content();
        // The public method repeats the checks behind the button state and returns null for
        // missing content, a missing tune, or while a request is pending.
        if (content.isEmpty() || content.get().tune().isEmpty() || !ready()) {
            return null;
        }
        // Only the TUNE layer is sent, limited to ShareTables.TUNE_GROUPS and aimed at the held
        // drone.
        return send(PropwashClientApi.sendImport(new ImportRequest(content.get().toDroneData(),
                EnumSet.of(ImportLayer.TUNE), ShareTables.TUNE_GROUPS, ImportTarget.HELD_DRONE)));
    }

    /** Sends the decoded paint layer to the held drone; returns the pending future, or null if inert. */
    public @Nullable CompletableFuture<ImportResult> sendPaint() {
        Optional<ShareContent> content = state.content();
        if (content.isEmpty() || content.get().paint().isEmpty() || !ready()) {
            return null;
        }
        return send(PropwashClientApi
                .sendImport(ImportRequest.paintOnHeldDrone(content.get().toDroneData())));
    }

    private CompletableFuture<ImportResult> send(CompletableFuture<ImportResult> future) {
        // pending is set before thenAccept registers the callback. If the future has already
        // completed, the callback runs at once and must still pass the identity check.
        pending = future;
        resultLines = List.of(
                ShareLines.Line.of(Component.translatable("justmoreparts.share.import.sending"), -17664));
        future.thenAccept(result -> {
            // A superseded request's answer must not overwrite the current one.
            if (pending != future) {
                return;
            }
            lastResult = result;
            resultLines = ShareLines.result(result);
            // A BUSY answer keeps the buttons inert for BUSY_TICKS ticks through ready().
            if (result.status() == ImportStatus.BUSY) {
                busyTicks = BUSY_TICKS;
            }
            updateButtons();
        });
        // Disables the request buttons right away, since the new future is not yet done.
        updateButtons();
        return future;
    }

    /** Applies the decoded OSD layout, with feedback; false means it was not applied. */
    public boolean applyOsd() {
        Optional<ShareOsd> osd = state.content().flatMap(ShareContent::osd);
        if (osd.isEmpty()) {
            return false;
        }
        // The layout is applied locally through ShareScreen, with no server request and no ready()
        // check.
        boolean applied = ShareScreen.applyOsd(osd.get());
        resultLines = List.of(
                ShareLines.Line.of(Component.translatable(applied ? "justmoreparts.share.osd.applied"
                        : "justmoreparts.share.osd.invalid"),
                        applied ? -10762149 : -891298));
        return applied;
    }

    /**
     * Survival: shows the shopping list for the decoded build. Creative: sends the
     * decoded code as a build order to the server.
     */
    public void buildOrShop() {
        ShareDecoded decoded = state.decoded();
        // Nothing happens until every part in the code is known.
        if (!decoded.partsKnown()) {
            return;
        }
        Minecraft minecraft = host.minecraft();
        if (creative()) {
            Optional<ShareContent> content = state.content();
            if (content.isPresent() && ready()) {
                // Going through send means a creative build shares the pending and BUSY handling
                // of tune and paint.
                send(PropwashClientApi.sendCreateDrone(content.get().toDroneData()));
            }
            return;
        }
        // Needs are compared against the player's inventory, passed as null when there is no
        // player.
        ShoppingList shopping = ShoppingList.of(decoded.require().build(),
                minecraft.player == null ? null : minecraft.player.getInventory(), null);
        List<ShareLines.Line> lines = new ArrayList<>();
        ShareLines.addShopping(lines, shopping);
        lines.add(ShareLines.Line.of(Component.translatable("justmoreparts.share.config.at_workbench"),
                -5197648));
        // Replaces any earlier feedback. extract shows it at the top of the detail column.
        resultLines = lines;
    }

    /** Removes all whitespace - pastes of multi-line text wrap with spaces into the code. */
    static String compact(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Both checks are needed: Character.isWhitespace rejects no-break spaces, which
            // isSpaceChar catches. Example: "AB CD\nEF" becomes "ABCDEF".
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                out.append(c);
            }
        }
        return out.toString();
    }

    private void updateButtons() {
        Optional<ShareContent> content = state.content();
        // Copy needs only a held drone. Tune and paint also need ready() and their layer, OSD
        // needs only decoded OSD content, and build needs known parts, plus a buildable state in
        // creative.
        boolean held = PropwashClientApi.heldDrone().isPresent();
        boolean ready = ready();
        if (copyButton != null) {
            copyButton.active = held;
        }
        if (tuneButton != null) {
            tuneButton.active = ready && held && content.map(c -> c.tune().isPresent()).orElse(false);
        }
        if (paintButton != null) {
            paintButton.active = ready && held && content.map(c -> c.paint().isPresent()).orElse(false);
        }
        if (osdButton != null) {
            osdButton.active = content.map(c -> c.osd().isPresent()).orElse(false);
        }
        if (buildButton != null) {
            buildButton.active = state.decoded().partsKnown() && (!creative() || state.buildable());
        }
        boolean named = exportable(ShareLayer.NAME);
        // Bounded by both lists so the index pairing cannot run past either one.
        for (int i = 0; i < exportToggles.size() && i < ShareScreen.EXPORT_TOGGLES.size(); i++) {
            ShareLayer layer = ShareScreen.EXPORT_TOGGLES.get(i);
            FlatButton toggle = exportToggles.get(i);
            toggle.active = exportable(layer);
            if (layer == ShareLayer.NAME && named != heldNamed) {
                // For an unnamed drone the key gets a ".none" suffix.
                toggle.setTooltip(Tooltip.create(
                        Component.translatable("justmoreparts.share.export.toggle.name" + (named ? "" : ".none"))));
            }
        }
        heldNamed = named;
    }

    @Override
    public void tick() {
        if (busyTicks > 0) {
            busyTicks--;
        }
        // Runs every tick because the held drone can change without any event reaching this tab.
        updateButtons();
        // When a wrapped text changes its row count, rebuild so the text does not
        // overlap the widgets below it.
        if (host != null && width > 0) {
            Font font = host.font();
            // Compares the current wrapping of the held line, status and summary with the rows
            // used at the last build.
            if (ShareConfigTab.rows(font, heldLine(), width) != heldRows
                    || statusRowCount(font) != statusRows
                    || summaryRowCount(font) != summaryRows) {
                // The paste field keeps its focus and caret across the rebuild.
                EditBox box = input;
                // Captured before the rebuild replaces the field, so build can restore them.
                refocus = box != null && box.isFocused();
                refocusCursor = box == null ? 0 : box.getCursorPosition();
                host.rebuild();
            }
        }
    }

    /** Number of rows the text takes when wrapped to the width. */
    public static int rows(Font font, Component text, int width) {
        // Text that fits takes one row. Otherwise it is split at a width of at least 8 px, and
        // never counts as fewer than one row.
        if (font.width(text) <= width) {
            return 1;
        }
        return Math.max(1, font.split(text, Math.max(8, width)).size());
    }

    /** Draws a text row, wrapping the whole line when it does not fit the width; returns the height used. */
    private static int flow(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int width, int color) {
        // Each row is 10 px high, so text wrapped into three rows returns 30.
        if (font.width(text) <= width) {
            ThemeText.text(g, font, text, x, y, color);
            return 10;
        }
        int row = y;
        for (FormattedCharSequence line : font.split(text, Math.max(8, width))) {
            ThemeText.text(g, font, line, x, row, color);
            row += 10;
        }
        // Returns at least 10 px even if the split yields no lines, matching the minimum of one
        // row in rows.
        return Math.max(10, row - y);
    }

    private Component heldLine() {
        // Shows the drone's name, or the frame's part name when it has none.
        return PropwashClientApi.heldDrone()
                .map(data -> Component.translatable("justmoreparts.share.config.held",
                        data.name().map(Component::literal).orElseGet(() -> ShareFormat.partName(
                                data.build().frame()))))
                .orElse(Component.translatable("justmoreparts.share.config.no_drone"));
    }

    private int statusRowCount(Font font) {
        // With no status, one row is still reserved.
        return exportStatus == null ? 1 : ShareConfigTab.rows(font, exportStatus, width);
    }

    private int summaryRowCount(Font font) {
        int total = 0;
        for (ShareLines.Line line : summary()) {
            total += ShareConfigTab.rows(font, line.text(), width);
        }
        // Example: two one-row lines reserve 3 rows; five lines, one of which wraps to two rows,
        // reserve 6.
        return Math.max(SUMMARY_LINES, total);
    }

    /** Rows reserved for the import summary at the last build. */
    public int summaryRows() {
        return summaryRows;
    }

    public int actionsTop() {
        // Before build there is no button, so 0 is returned.
        return tuneButton == null ? 0 : tuneButton.getY();
    }

    /** Layout check: summary rows fit the reserved space, lines fit the width, buttons sit below the summary. */
    public @Nullable String flowProblem() {
        // Returns a description of the first layout problem found, or null when all checks pass.
        if (host == null) {
            return "Tab ist nicht aufgebaut";
        }
        Font font = host.font();
        // Never more summary lines than the rows reserved at the last build.
        int needed = summaryRowCount(font);
        // Any mismatch counts, whether the summary now needs more rows or fewer.
        if (needed != summaryRows) {
            return "Zusammenfassung braucht " + needed + " Zeilen, Platz ist f\u00fcr " + summaryRows;
        }
        // Wrapped summary lines must each fit the tab's width.
        for (ShareLines.Line line : summary()) {
            for (FormattedCharSequence row : font.split(line.text(), Math.max(8, width))) {
                // Only lines that wrap are checked, and each of their split rows is measured
                // against the width.
                if (ShareConfigTab.rows(font, line.text(), width) > 1 && font.width(row) > width) {
                    return "Zeile breiter als der Tab: " + font.width(row) + " von " + width;
                }
            }
        }
        FlatButton below = tuneButton;
        if (below == null || input == null) {
            return null;
        }
        // The gap from the field to the first button must cover the summary's end measured from
        // the field. Example: inputY 100, summaryY 122 and 3 rows give 52, so the button must sit
        // at least 52 px below the field.
        if (below.getY() - input.getY() < summaryY + summaryRows * 10 - inputY) {
            return "Kn\u00f6pfe liegen in der Zusammenfassung: Knopf " + (below.getY() - input.getY())
                    + " unter dem Eingabefeld, Text bis " + (summaryY + summaryRows * 10 - inputY);
        }
        return null;
    }

    @Override
    public void extract(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        frames++;
        Font font = host.font();
        int right = x + width;

        ThemeDraw.sectionTitle(g, font, Component.translatable("justmoreparts.share.config.export_title"), x, this.y,
                width);
        Optional<DroneData> held = PropwashClientApi.heldDrone();
        // The held line is drawn in a different color when no drone is held.
        flow(g, font, heldLine(), x, heldY, width, held.isPresent() ? -1513240 : -5197648);
        if (exportStatus != null) {
            flow(g, font, exportStatus, x, exportStatusY, width, exportColor);
        }

        ThemeDraw.sectionTitle(g, font, Component.translatable("justmoreparts.share.config.import_title"), x, importTitleY, width);
        int y = summaryY;
        for (ShareLines.Line line : summary()) {
            // Each summary line advances y by its own drawn height. This fits only because build
            // reserved summaryRows for the same lines.
            y += flow(g, font, line.text(), x, y, width, line.color());
        }

        // The preview column's 3D stage beside the detail area.
        int limit = Math.min(this.y + height, clipBottom());
        int available = Math.max(0, limit - resultY);
        detailHeight = available;
        // With less than one row of room, nothing more is drawn. detailHeight is still updated, so
        // mouseScrolled stays consistent.
        if (available < 10) {
            return;
        }
        int textWidth = width;
        Optional<DroneData> preview = state.preview();
        if (preview.isPresent() && width >= PREVIEW_MIN_WIDTH && available >= PREVIEW_MIN_HEIGHT) {
            int x0 = right - PREVIEW_WIDTH;
            int y1 = resultY + Math.min(available, PREVIEW_MAX_HEIGHT);
            ThemeDraw.previewStage(g, x0, resultY, right, y1);
            // One full turn every 14 seconds. Example: 3500 ms into the cycle gives 90 degrees.
            float yaw = (float) (System.currentTimeMillis() % 14_000L / 14_000.0 * 360.0);
            PropwashClientApi.renderPreview(g, preview.get(), x0, resultY, right, y1, yaw);
            // Text narrows to leave room for the preview column plus a 6 px gap.
            textWidth = width - PREVIEW_WIDTH - 6;
        }

        // One scrollable column: last feedback, then - once the code decodes - the
        // build listing and its verdict, and the paint cost once it is priceable.
        List<ShareLines.Line> lines = new ArrayList<>(resultLines);
        if (state.decoded().ok()) {
            List<ShareLines.Line> details = ShareLines.describe(state, null, creative());
            // The first line from describe is skipped. subList(1, size) requires describe to
            // return at least one line.
            lines.addAll(details.subList(1, details.size()));
            paintCost().ifPresent(cost -> {
                lines.add(ShareLines.Line.section(Component.translatable("justmoreparts.share.section.paint_cost")));
                ShareLines.addPaintCost(lines, cost);
            });
        }
        detailTotal = ShareLines.scrollHeight(font, lines, textWidth, available);
        // Clamped every frame, because the content height can shrink under an existing scroll
        // offset.
        scroll = ShareLines.clampScroll(scroll, detailTotal, available);
        if (!lines.isEmpty()) {
            ShareLines.render(g, font, lines, x, resultY, textWidth, available, scroll);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll input is taken only inside the detail area, and only when its content is taller
        // than the area.
        if (mouseX < x || mouseX >= x + width || mouseY < resultY
                || mouseY >= resultY + detailHeight || detailTotal <= detailHeight) {
            return false;
        }
        // Each wheel step moves 18 px, and a positive scrollY lowers the offset. Example: offset
        // 40 with scrollY 1 becomes 22 before clamping.
        scroll = ShareLines.clampScroll(scroll - (int) Math.round(scrollY * 18), detailTotal, detailHeight);
        return true;
    }

    private List<ShareLines.Line> summary() {
        List<ShareLines.Line> lines = new ArrayList<>();
        ShareDecoded decoded = state.decoded();
        // The decode status is always the first line; an undecodable code shows nothing else.
        lines.add(ShareLines.status(decoded));
        if (!decoded.ok()) {
            return lines;
        }
        ShareContent content = decoded.require();
        Component name = content.name().map(Component::literal)
                .orElseGet(() -> ShareFormat.partName(content.build().frame()));
        lines.add(ShareLines.Line.of(Component.translatable("justmoreparts.share.config.summary", name,
                ShareFormat.partName(content.build().motor()),
                ShareFormat.partName(content.build().battery())), -1513240));
        // Only one verdict line is added, chosen in order: unknown parts, wrong part kinds, the
        // first build problem, then stats or plain buildable.
        if (!decoded.unknownParts().isEmpty()) {
            lines.add(ShareLines.Line.of(Component.translatable("justmoreparts.share.import.unknown",
                    decoded.unknownParts().size()), -891298));
        } else if (!decoded.wrongKind().isEmpty()) {
            lines.add(ShareLines.Line.of(Component.translatable("justmoreparts.share.import.wrong_kind",
                    ShareFormat.idList(decoded.wrongKind())), -1007568));
        } else if (state.check().isPresent()) {
            BuildCheck check = state.check().get();
            if (!check.problems().isEmpty()) {
                lines.add(ShareLines.Line.of(
                        Component.translatable(BuildCheck.translationKey(check.problems().getFirst())),
                        -891298));
            } else {
                Locale locale = ShareLines.locale();
                // Stats show the mass with no decimals and thrust-to-weight and flight time with
                // one. Without stats, the plain buildable text is shown; its color depends on
                // whether the check has warnings.
                lines.add(ShareLines.Line.of(state.stats().map(stats -> Component.translatable(
                        "justmoreparts.share.config.stats",
                        ShareFormat.number(stats.massGrams(), 0, locale),
                        ShareFormat.number(stats.thrustToWeight(), 1, locale),
                        ShareFormat.number(stats.mixedFlightTimeMin(), 1, locale)))
                        .orElse(Component.translatable("justmoreparts.share.config.buildable")),
                        check.warnings().isEmpty() ? -10762149 : -1007568));
            }
        }
        return lines;
    }

    @Override
    public void discard() {
        // Cleared only while this tab is still the active one.
        if (active == this) {
            active = null;
        }
    }

    @Override
    public void save() {
        // Same release as discard, so a saved tab no longer shows up as active.
        if (active == this) {
            active = null;
        }
    }
}
