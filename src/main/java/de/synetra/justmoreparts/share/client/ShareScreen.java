package de.synetra.justmoreparts.share.client;

import de.synetra.justmoreparts.share.ShareCodec;
import de.synetra.justmoreparts.share.ShareContent;
import de.synetra.justmoreparts.share.ShareException;
import de.synetra.justmoreparts.share.ShareFormat;
import de.synetra.justmoreparts.share.ShareLayer;
import de.synetra.justmoreparts.share.ShareOsd;
import de.synetra.justmoreparts.share.ShareTables;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.build.ImportLayer;
import de.synetra.propwash.api.build.ImportResult;
import de.synetra.propwash.api.build.ImportStatus;
import de.synetra.propwash.api.client.OsdLayoutSpec;
import de.synetra.propwash.api.client.PropwashClientApi;
import de.synetra.propwash.api.client.WorkbenchContext;
import de.synetra.propwash.ui.client.theme.Metrics;
import de.synetra.propwash.ui.client.theme.ThemeDraw;
import de.synetra.propwash.ui.client.theme.ThemeText;
import de.synetra.propwash.ui.client.theme.ThemedScreen;
import de.synetra.propwash.ui.client.widget.FlatButton;
import de.synetra.propwash.ui.client.widget.TextField;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The share window: one window that either exports the current build as a share code or
 * imports one. Header with Export/Import tabs, the model-preview stage on the left, and the
 * working column on the right.
 *
 * <p>Import flow: paste → inline report → apply reports the per-layer outcome.
 */
public final class ShareScreen extends Screen implements ThemedScreen {

    /** The tabs of the header. */
    public enum Mode {
        EXPORT,
        IMPORT;
    }

    /** Export's layer toggles. */
    public static final List<ShareLayer> EXPORT_TOGGLES =
            List.of(ShareLayer.PAINT, ShareLayer.TUNE, ShareLayer.OSD, ShareLayer.NAME);

    /** Import's "what to apply" toggles; the name rides along with the parts. */
    public static final List<ShareLayer> APPLY_TOGGLES =
            List.of(ShareLayer.PARTS, ShareLayer.PAINT, ShareLayer.TUNE, ShareLayer.OSD);

    private static final int MAX_WIDTH = 460;
    private static final int MAX_HEIGHT = 272;
    private static final int PAD = 8;
    private static final int INPUT_HEIGHT = 16;

    /** How long apply stays blocked after a "workbench busy" rejection. */
    private static final int BUSY_TICKS = 20;
    /**
     * 10 ticks, about half a second between shopping list rebuilds.
     */
    private static final int SHOPPING_REFRESH_TICKS = 10;
    /** Paste cap for the input field. */
    private static final int MAX_INPUT_LENGTH = 8000;
    private static final int MIN_CODE_ROWS = 2;

    /** The open share window, cleared on removal. */
    @Nullable private static ShareScreen active;

    private final Screen parent;
    private final WorkbenchContext context;
    private final ShareImportState state = new ShareImportState();

    private Mode mode;
    /** One-shot copy intent from {@link #open}; executed after the first layout. */
    private boolean copyOnOpen;

    // --- widgets ---
    @Nullable private EditBox input;
    @Nullable private FlatButton copyButton;
    @Nullable private FlatButton applyButton;
    private final List<FlatButton> applyToggles = new ArrayList<>();
    private final List<FlatButton> exportToggles = new ArrayList<>();

    // --- import state ---
    @Nullable private CompletableFuture<ImportResult> pending;
    @Nullable private ImportResult result;
    /** OSD outcome lines followed by the localized import result. */
    private List<ShareLines.Line> resultLines = List.of();
    @Nullable private ShoppingList shopping;
    private int shoppingAge;
    private int busyTicks;
    private int scroll;
    private int infoTotal;
    /** Render frame counter. */
    private long frames;

    // --- export state ---
    private Optional<DroneData> exportData = Optional.empty();
    /** Latest export code; empty while nothing is exportable or encoding failed. */
    private String exportCode = "";
    /** Layers of the content behind {@link #exportCode}. */
    private Set<ShareLayer> exportContains = Set.of();
    private List<String> exportRows = List.of();
    private List<ShareLines.Line> exportStats = List.of();
    @Nullable private Component exportStatus;
    private int exportStatusColor = -5197648;

    // --- layout ---
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int contentTop;
    private int footerTop;
    private int previewRight;
    private int columnX;
    private int columnWidth;
    private int infoTop;
    private int infoBottom;
    private int codeTop;
    private int codeBottom;
    private int codeMaxBottom;
    private int codeScroll;
    private int statsScroll;
    private int statsTotal;
    private int statsTop;
    private int statsHeight;
    /** The title's right edge, left of the tabs. */
    private int titleRight;

    public ShareScreen(Screen parent, WorkbenchContext context, Mode mode) {
        super(Component.translatable("justmoreparts.share.title"));
        this.parent = parent;
        this.context = context;
        // Decoding happens here, before init, so the field text and the toggle availability
        // already reflect the carried-over input on the first layout.
        this.mode = mode;
        // Carry over the last-used input and decode it.
        this.state.update(ShareSettings.lastInput());
    }

    /**
     * Opens the share window as a child of the workbench. {@code copyNow} copies the code
     * directly after layout.
     */
    public static void open(WorkbenchContext context, Mode mode, boolean copyNow) {
        context.openChild(parent -> {
            ShareScreen screen = new ShareScreen(parent, context, mode);
            screen.copyOnOpen = copyNow;
            return screen;
        });
    }

    /** The active share window, if any. */
    @Nullable
    public static ShareScreen active() {
        return active;
    }

    public Mode mode() {
        return mode;
    }

    public ShareImportState state() {
        return state;
    }

    public String exportCode() {
        return exportCode;
    }

    @Nullable
    public ImportResult result() {
        return result;
    }

    public long frames() {
        return frames;
    }

    public WorkbenchContext context() {
        return context;
    }

    /** Tab switch: rebuild the widget set for the other mode. The import input and the
     * persisted toggles survive it; the export data is re-read on init. */
    public void switchMode(Mode next) {
        if (mode == next) return;
        mode = next;
        // The scroll offset of the previous tab's report has no meaning on the other tab.
        scroll = 0;
        rebuildWidgets();
    }

    /** Sets the input text as if typed into the field. */
    public void setInput(String text) {
        if (input != null) input.setValue(text);
        onInput(text);
    }

    @Override
    protected void init() {
        // Set on every init, so a resize or tab switch keeps this screen registered.
        active = this;
        // The window is capped at 460x272 and keeps at least 8px or 6px margin on each side. For
        // example, a 400px wide screen gives w = 384 and left = 8.
        int w = Math.min(this.width - 16, MAX_WIDTH);
        int h = Math.min(this.height - 12, MAX_HEIGHT);
        left = (this.width - w) / 2;
        right = left + w;
        top = (this.height - h) / 2;
        bottom = top + h;
        contentTop = top + 24 + PAD;
        footerTop = bottom - 24;
        // preview stage left, column right
        previewRight = left + Math.max(120, w * 2 / 5);
        columnX = previewRight + PAD;
        columnWidth = right - PAD - columnX;

        // Widget references are reset because init rebuilds all widgets. The mode not being built
        // leaves its references null, which updateStates skips.
        applyToggles.clear();
        exportToggles.clear();
        copyButton = null;
        applyButton = null;
        input = null;

        // The mode tabs in the header, right-aligned.
        Component exportTab = Component.translatable("justmoreparts.share.tab.export");
        Component importTab = Component.translatable("justmoreparts.share.tab.import");
        int tabImportWidth = font.width(importTab) + 16;
        int tabExportWidth = font.width(exportTab) + 16;
        int tabY = top + 3;
        int tabX = right - PAD - tabImportWidth;
        addRenderableWidget(new FlatButton(
                tabX, tabY, tabImportWidth, 16, importTab,
                FlatButton.Style.TAB, () -> mode == Mode.IMPORT, () -> switchMode(Mode.IMPORT)));
        addRenderableWidget(new FlatButton(
                tabX - 6 - tabExportWidth, tabY, tabExportWidth, 16, exportTab,
                FlatButton.Style.TAB, () -> mode == Mode.EXPORT, () -> switchMode(Mode.EXPORT)));
        // The title stops 6px short of the export tab, which itself sits 6px left of the import
        // tab.
        titleRight = tabX - 12 - tabExportWidth;

        int buttonY = footerTop + 5;
        Component back = Component.translatable("justmoreparts.share.back");
        int backWidth = Math.max(60, font.width(back) + 16);
        addRenderableWidget(new FlatButton(
                right - PAD - backWidth, buttonY, backWidth, 14,
                back, FlatButton.Style.NORMAL, this::onClose));

        if (mode == Mode.EXPORT) {
            initExport(buttonY);
        } else {
            initImport(buttonY);
        }
        updateStates();
    }

    private void initExport(int buttonY) {
        int y = contentTop + 14 + 6;
        int count = EXPORT_TOGGLES.size();
        int toggleGap = 6;
        // The toggles share the column equally after the 6px gaps. A 260px column gives (260 - 18)
        // / 4 = 60px each.
        int toggleWidth = (columnWidth - (count - 1) * toggleGap) / count;
        for (int i = 0; i < count; i++) {
            ShareLayer layer = EXPORT_TOGGLES.get(i);
            FlatButton toggle = new FlatButton(
                    columnX + i * (toggleWidth + toggleGap), y, toggleWidth, 14,
                    Component.translatable(layer.translationKey()),
                    FlatButton.Style.NORMAL,
                    () -> ShareSettings.exports(layer) && exportable(layer),
                    () -> { ShareSettings.toggleExport(layer); refreshExport(); });
            toggle.setTooltip(Tooltip.create(
                    Component.translatable("justmoreparts.share.export.toggle." + layer.key())));
            exportToggles.add(addRenderableWidget(toggle));
        }
        // The code sits in a capped box with its own scrolling; the rest of the column holds
        // the stats, which scroll separately.
        codeTop = y + 16 + 6 + 14 + 6;
        // The space below the box holds a 20px block for the "contains" and status lines, plus a
        // 6px gap.
        int codeMax = footerTop - PAD - 20 - 6;
        int statsReserve = 36;
        // The 36px stats reserve is taken only if the code box can still show MIN_CODE_ROWS (2 *
        // 10 + 7 = 27px). Otherwise the box may grow down to the footer.
        boolean roomForStats = codeMax - statsReserve >= codeTop + 20 + 7;
        codeMaxBottom = roomForStats ? codeMax - statsReserve : codeMax;
        codeBottom = codeMaxBottom;
        // The copy button sits in the footer on the left (export's primary action).
        Component copy = Component.translatable("justmoreparts.share.export.copy");
        int copyWidth = font.width(copy) + 20;
        copyButton = addRenderableWidget(new FlatButton(
                left + PAD, buttonY, copyWidth, 14,
                copy, FlatButton.Style.PRIMARY, this::copy));
        refreshExport();
        // Intent from a copy call site: executed after the layout, before any render pass.
        if (copyOnOpen) {
            copyOnOpen = false;
            copy();
        }
    }

    /** Builds the import side: input field, paste button, apply toggles and apply button. */
    private void initImport(int buttonY) {
        // The field row: the input with the paste button at its right edge.
        Component paste = Component.translatable("justmoreparts.share.import.paste");
        int pasteWidth = font.width(paste) + 16;
        // The input spans the full window width, not just the column, minus the paste button and a
        // 6px gap.
        int inputWidth = (right - PAD - pasteWidth - 6) - (left + PAD);
        EditBox box = new TextField(font, left + PAD, contentTop, inputWidth, INPUT_HEIGHT,
                Component.translatable("justmoreparts.share.import.field"));
        box.setMaxLength(MAX_INPUT_LENGTH);
        box.setHint(ThemeText.colored(
                Component.translatable("justmoreparts.share.import.hint"), -10592674));
        box.setValue(state.text()); // carried over from the last open
        box.moveCursorToStart(false);
        box.setResponder(this::onInput);
        input = addRenderableWidget(box);
        FlatButton pasteButton = new FlatButton(
                right - PAD - pasteWidth, contentTop + 1, pasteWidth, 14,
                paste, FlatButton.Style.NORMAL, this::paste);
        pasteButton.setTooltip(Tooltip.create(
                Component.translatable("justmoreparts.share.import.paste.tooltip")));
        addRenderableWidget(pasteButton);

        // Apply toggles as one line over the full column width, with the "what to apply:"
        // label inline on the left.
        int toggleY = footerTop - PAD - 14;
        int labelOffset = font.width(Component.translatable("justmoreparts.share.import.apply_label")) + 6;
        int count = APPLY_TOGGLES.size();
        int toggleGap = 6;
        int toggleWidth = (columnWidth - labelOffset - (count - 1) * toggleGap) / count;
        // Below 36px per toggle the inline label is dropped, and the toggles use the whole column.
        if (toggleWidth < 36) { // label too long: line without label
            labelOffset = 0;
            toggleWidth = (columnWidth - (count - 1) * toggleGap) / count;
        }
        for (int i = 0; i < count; i++) {
            ShareLayer layer = APPLY_TOGGLES.get(i);
            FlatButton toggle = new FlatButton(
                    columnX + labelOffset + i * (toggleWidth + toggleGap), toggleY,
                    toggleWidth, 14,
                    Component.translatable(layer.translationKey()),
                    FlatButton.Style.NORMAL,
                    () -> ShareSettings.applies(layer) && available(layer),
                    () -> { ShareSettings.toggleApply(layer); updateStates(); });
            toggle.setTooltip(Tooltip.create(
                    Component.translatable("justmoreparts.share.import.toggle." + layer.key())));
            applyToggles.add(addRenderableWidget(toggle));
        }
        // The scrolling report fills the column between box and toggles.
        infoTop = contentTop + INPUT_HEIGHT + PAD;
        infoBottom = toggleY - 6;
        // The apply button in the footer on the left.
        Component apply = Component.translatable("justmoreparts.share.import.apply");
        int applyWidth = font.width(apply) + 20;
        applyButton = addRenderableWidget(new FlatButton(
                left + PAD, buttonY, applyWidth, 14,
                apply, FlatButton.Style.PRIMARY, this::apply));
        setInitialFocus(box); // paste → report → apply without clicking first
    }

    // ------------------------------------------------------------------------------- export side

    /** A layer is exportable when the design holds it: only the name can be missing. */
    public boolean exportable(ShareLayer layer) {
        return layer != ShareLayer.NAME || exportData.flatMap(DroneData::name).isPresent();
    }

    // ------------------------------------------------------------------------------- import side

    /** A layer can be applied only after a fully decoded code actually carries it. */
    private boolean available(ShareLayer layer) {
        Optional<ShareContent> content = state.content();
        if (content.isEmpty()) return false;
        return switch (layer) {
            // PARTS needs both a known part list and a buildable design. Paint, tune and OSD only
            // need the code to carry them.
            case PARTS -> state.decoded().partsKnown() && state.buildable();
            case PAINT -> content.get().paint().isPresent();
            case TUNE -> content.get().tune().isPresent();
            case OSD -> content.get().osd().isPresent();
            // NAME and any other layer are never offered as a separate apply toggle.
            default -> false;
        };
    }

    /** The layers that will be imported: toggled on and carried by the pasted code. */
    public Set<ShareLayer> chosenLayers() {
        EnumSet<ShareLayer> out = EnumSet.noneOf(ShareLayer.class);
        for (ShareLayer layer : APPLY_TOGGLES) {
            if (ShareSettings.applies(layer) && available(layer)) out.add(layer);
        }
        return out;
    }

    private void onInput(String text) {
        ShareSettings.lastInput(text);
        // update() returns true only when the decoded result changed. Retyping the same text keeps
        // the current report and scroll position.
        if (state.update(text)) {
            // Decode changed: drop the previous result and refresh the shopping list next tick.
            scroll = 0;
            result = null;
            resultLines = List.of();
            pending = null;
            shopping = null;
            // Setting the age to the refresh interval makes the next tick's increment reach the
            // threshold. The shopping list is then rebuilt on that tick instead of up to half a
            // second later.
            shoppingAge = SHOPPING_REFRESH_TICKS;
            updateStates();
        }
    }

    /** Pastes the clipboard into the input. */
    public void paste() {
        String clip = ShareConfigTab.compact(minecraft.keyboardHandler.getClipboard());
        // The clipboard is cut to the field's cap before setInput. onInput also receives the raw
        // text when no field exists, such as on the export tab, so decoded state always matches
        // what the field would hold.
        setInput(clip.length() > MAX_INPUT_LENGTH ? clip.substring(0, MAX_INPUT_LENGTH) : clip);
    }

    // ------------------------------------------------------------------------------- export code

    private void refreshExport() {
        exportData = context.result();
        exportCode = "";
        exportStatus = null;
        exportStats = List.of();
        // The first layout clears the rows before the early return on no result. The second layout
        // wraps the newly encoded code.
        layoutCode();
        updateExportTooltips();
        if (exportData.isEmpty()) {
            exportStatus = Component.translatable("justmoreparts.share.export.no_result");
            exportStatusColor = -1007568;
            updateStates();
            return;
        }
        Set<ShareLayer> layers = ShareSettings.exportLayers();
        try {
            Optional<ShareOsd> osd = Optional.empty();
            if (layers.contains(ShareLayer.OSD)) {
                OsdLayoutSpec current = PropwashClientApi.osd().current();
                osd = Optional.of(new ShareOsd(current.version(), current.json()));
            }
            ShareContent content = ShareContent.of(exportData.get(), layers, osd);
            exportContains = content.layers();
            exportCode = ShareCodec.encode(content);
        } catch (IllegalArgumentException e) {
            // Not shareable: show the reason.
            exportStatus = Component.translatable(
                    "justmoreparts.share.export.not_shareable", ShareException.reason(e));
            exportStatusColor = -891298;
        }
        // A code that is too long stays in exportCode so the box still shows it. copy() and the
        // copy button both reject it through the same fits() check.
        if (!exportCode.isEmpty() && !ShareCodec.fits(exportCode)) {
            exportStatus = Component.translatable(
                    "justmoreparts.share.export.too_long", exportCode.length(),
                    ShareTables.MAX_INPUT_CHARS);
            exportStatusColor = -891298;
        }
        List<ShareLines.Line> stats = new ArrayList<>();
        // Stats are gathered even when encoding failed, but they are drawn only while a code
        // exists.
        PropwashApi.builds().analyze(exportData.get().build())
                .ifPresent(analysis -> ShareLines.addStats(stats, analysis));
        exportStats = List.copyOf(stats);
        layoutCode();
        updateStates();
    }

    /**
     * Wrap the code to the box and fit the box: grow to fit up to the cap, and once it hits
     * the cap narrow 7px for a scrollbar.
     */
    private void layoutCode() {
        codeScroll = 0;
        exportRows = exportCode.isEmpty() ? List.of()
                : ShareLines.wrapCode(font, exportCode, columnWidth - 8);
        // Wrapping is redone 7px narrower only when the rows overflow the capped box, which leaves
        // room for the scrollbar.
        if (exportRows.size() > codeRowsShown(codeMaxBottom)) {
            exportRows = ShareLines.wrapCode(font, exportCode, columnWidth - 8 - 7);
        }
        int rows = Math.max(MIN_CODE_ROWS, exportRows.size());
        // The box grows by 10px per row plus 7px padding and keeps at least two rows. For example,
        // 3 rows give codeTop + 37, capped at codeMaxBottom.
        codeBottom = Math.min(codeMaxBottom, codeTop + rows * 10 + 7);
    }

    private int codeRowsShown(int bottom) {
        // The inverse of the height formula above: (37 - 6) / 10 = 3 rows. At least one row is
        // always reported, even for a collapsed box.
        return Math.max(1, (bottom - 2 - (codeTop + 4)) / 10);
    }

    /** Code box geometry hooks. */
    int codeScroll() {
        return codeScroll;
    }

    int codeRowsShown() {
        return codeRowsShown(codeBottom);
    }

    int[] codeCenter() {
        return new int[] {(columnX + right - PAD) / 2, (codeTop + codeBottom) / 2};
    }

    /** Remaining height under the code for the stats. */
    int statsHeight() {
        // This must match statsTop in extractExport: code bottom, 6px gap, 20px of text lines, and
        // another 6px gap.
        return footerTop - PAD - (codeBottom + 6 + 20 + 6);
    }

    private boolean overCode(double mouseX, double mouseY) {
        return mouseX >= columnX && mouseX < right - PAD
                && mouseY >= codeTop && mouseY < codeBottom;
    }

    /** Describe the ineligible layers directly on the toggles (a tooltip names why). */
    private void updateExportTooltips() {
        for (int i = 0; i < exportToggles.size() && i < EXPORT_TOGGLES.size(); i++) {
            ShareLayer layer = EXPORT_TOGGLES.get(i);
            String suffix = exportable(layer) ? "" : ".none";
            exportToggles.get(i).setTooltip(Tooltip.create(Component.translatable(
                    "justmoreparts.share.export.toggle." + layer.key() + suffix)));
        }
    }

    /** The wrapped code rows. */
    public List<String> exportRows() {
        return exportRows;
    }

    /** The copy intent: the code to the clipboard. */
    public boolean copy() {
        // Refuses an empty or oversized code and returns false, so an open-with-copy request does
        // nothing in that case.
        if (exportCode.isEmpty() || !ShareCodec.fits(exportCode)) return false;
        minecraft.keyboardHandler.setClipboard(exportCode);
        exportStatus = Component.translatable("justmoreparts.share.export.copied", exportCode.length());
        exportStatusColor = -10762149;
        return true;
    }

    /**
     * Apply an OSD layout from a share code; false when the layout is invalid or was not
     * applied.
     */
    public static boolean applyOsd(ShareOsd osd) {
        OsdLayoutSpec spec;
        try {
            spec = new OsdLayoutSpec(osd.version(), osd.json());
        } catch (IllegalArgumentException e) {
            return false;
        }
        // apply is reached only when validate passes, because && short-circuits. A layout that
        // fails to parse or validate reports false.
        return PropwashClientApi.osd().validate(spec) && PropwashClientApi.osd().apply(spec);
    }

    // ------------------------------------------------------------------------------- import apply

    /**
     * The apply intent. OSD is applied locally and synchronously; the other layers go through
     * the workbench importer. Only one apply can be in flight.
     */
    @Nullable
    public CompletableFuture<ImportResult> apply() {
        // Apply does nothing without decoded content, while an import is still in flight, or
        // during the busy block. Returning null in these cases tells callers nothing was started.
        if (state.content().isEmpty()
                || (pending != null && !pending.isDone())
                || busyTicks > 0) return null;
        ShareContent content = state.content().get();
        // The OSD outcome heads the report, before the workbench import result.
        Set<ShareLayer> chosen = chosenLayers();
        List<ShareLines.Line> lines = new ArrayList<>();
        // OSD is applied here, before the importer is called. It therefore takes effect even when
        // the workbench import later reports BUSY or fails.
        if (chosen.contains(ShareLayer.OSD) && content.osd().isPresent()) {
            boolean applied = applyOsd(content.osd().get());
            lines.add(ShareLines.Line.of(
                    Component.translatable(applied
                            ? "justmoreparts.share.osd.applied"
                            : "justmoreparts.share.osd.invalid"),
                    applied ? -10762149 : -891298));
        }
        EnumSet<ImportLayer> layers = EnumSet.noneOf(ImportLayer.class);
        if (chosen.contains(ShareLayer.PARTS)) {
            layers.add(ImportLayer.PARTS);
            // The name has no toggle of its own. It is imported only together with the parts, and
            // only when the code carries one.
            if (content.name().isPresent()) layers.add(ImportLayer.NAME);
        }
        if (chosen.contains(ShareLayer.PAINT)) layers.add(ImportLayer.PAINT);
        if (chosen.contains(ShareLayer.TUNE)) layers.add(ImportLayer.TUNE);
        // A fresh apply resets the report; the result below rebuilds it.
        resultLines = lines;
        result = null;
        // With only OSD chosen (or nothing), the importer is not called. The OSD line already
        // stored in resultLines stays as the whole report, and pending is cleared so the apply
        // button is enabled again.
        if (layers.isEmpty()) {
            pending = null;
            return null;
        }
        CompletableFuture<ImportResult> future = context.importIntoWorkbench(
                content.toDroneData(), layers, ShareTables.TUNE_GROUPS);
        pending = future;
        // The callback gets its own copy of the OSD lines, so later reuse of the lines list cannot
        // change what the finished report starts with.
        List<ShareLines.Line> osdLines = List.copyOf(lines);
        future.thenAccept(done -> {
            // A completion belongs to this screen only while its future is still the pending one.
            // A newer apply replaces it, and an input change clears it to null. An earlier import
            // that finishes late therefore cannot overwrite the current report or restart the busy
            // block.
            if (pending != future) return; // superseded
            result = done;
            List<ShareLines.Line> all = new ArrayList<>(osdLines);
            all.addAll(ShareLines.result(done));
            resultLines = all;
            // BUSY blocks apply for 20 ticks, which is about one second at the normal tick rate.
            // tick() counts it down.
            if (done.status() == ImportStatus.BUSY) busyTicks = BUSY_TICKS;
            // refresh the shopping list on the next tick
            shoppingAge = SHOPPING_REFRESH_TICKS;
            refreshExport(); // the workbench snapshot changed
        });
        updateStates();
        return future;
    }

    private void updateStates() {
        if (copyButton != null) {
            copyButton.active = !exportCode.isEmpty() && ShareCodec.fits(exportCode);
        }
        if (applyButton != null) {
            boolean busy = pending != null && !pending.isDone();
            applyButton.active = !busy && busyTicks <= 0 && !chosenLayers().isEmpty();
        }
        // The loops are bounded by both lists, because the widget list is empty on the other tab.
        for (int i = 0; i < applyToggles.size() && i < APPLY_TOGGLES.size(); i++) {
            applyToggles.get(i).active = available(APPLY_TOGGLES.get(i));
        }
        for (int i = 0; i < exportToggles.size() && i < EXPORT_TOGGLES.size(); i++) {
            exportToggles.get(i).active = exportable(EXPORT_TOGGLES.get(i));
        }
    }

    @Override
    public void tick() {
        if (busyTicks > 0) busyTicks--;
        // Export follows the designer: a build change re-exports automatically.
        if (mode == Mode.EXPORT && !context.result().equals(exportData)) refreshExport();
        // Import: shopping list ~every half second, only when the parts are known.
        if (mode == Mode.IMPORT && ++shoppingAge >= SHOPPING_REFRESH_TICKS) {
            shoppingAge = 0;
            // Without known parts or content there is no list. The describe step then receives
            // null.
            shopping = state.decoded().partsKnown() && state.content().isPresent()
                    ? ShoppingList.fromMissing(state.decoded().require().build(),
                            context.missingParts(state.content().get().toDroneData()))
                    : null;
        }
        updateStates();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mode == Mode.IMPORT
                && mouseX >= columnX && mouseX < right - PAD
                && mouseY >= infoTop && mouseY < infoBottom) {
            int viewHeight = infoBottom - infoTop;
            // The info area scrolls 18px per wheel notch and is clamped to its content height.
            scroll = ShareLines.clampScroll(
                    scroll - (int) Math.round(scrollY * 18.0),
                    infoTotal, viewHeight);
            return true;
        }
        // The code scrolls in its own box.
        if (mode == Mode.EXPORT && overCode(mouseX, mouseY)
                && exportRows.size() > codeRowsShown(codeBottom)) {
            // The code box scrolls one row per notch, between 0 and rows minus visible rows.
            codeScroll = Math.max(0, Math.min(codeScroll - (int) Math.signum(scrollY),
                    exportRows.size() - codeRowsShown(codeBottom)));
            return true;
        }
        // The stats scroll independently below the code.
        if (mode == Mode.EXPORT
                && mouseX >= columnX && mouseX < right - PAD
                && mouseY >= statsTop && mouseY < statsTop + statsHeight
                && statsTotal > statsHeight) {
            statsScroll = ShareLines.clampScroll(
                    statsScroll - (int) Math.round(scrollY * 18.0),
                    statsTotal, statsHeight);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void removed() {
        // The reference is cleared only if it still points at this screen. A newer share window
        // that set itself in init keeps its entry.
        if (active == this) active = null;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        ThemeDraw.backdrop(g, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        frames++;
        ThemeDraw.window(g, left, top, right, bottom);
        ThemeDraw.brandedHeader(g, font, left, top, right, 24, title, titleRight);

        // On import the stage starts below the input row.
        int stageTop = mode == Mode.IMPORT ? contentTop + INPUT_HEIGHT + PAD : contentTop;
        int stageBottom = footerTop - PAD;
        ThemeDraw.previewStage(g, left + PAD, stageTop, previewRight, stageBottom);
        Optional<DroneData> preview = mode == Mode.EXPORT ? exportData : state.preview();
        if (preview.isPresent()) {
            // slow spin, one revolution every 14 seconds
            float angle = (float) (System.currentTimeMillis() % 14_000L / 14_000.0 * 360.0);
            PropwashClientApi.renderPreview(
                    g, preview.get(), left + PAD, stageTop, previewRight, stageBottom, angle);
        } else {
            Component hint = mode == Mode.EXPORT
                    ? Component.translatable("justmoreparts.share.preview.no_result")
                    : state.decoded().ok()
                            ? Component.translatable("justmoreparts.share.preview.unknown")
                            : Component.translatable("justmoreparts.share.preview.empty");
            int textWidth = previewRight - left - PAD * 2 - 8;
            int wrappedHeight = ThemeText.wrappedHeight(font, hint, textWidth);
            ThemeText.wrapped(g, font, hint, left + PAD + 4 + 4,
                    (stageTop + stageBottom - wrappedHeight) / 2,
                    textWidth, -6908266);
        }
        preview.flatMap(DroneData::name).ifPresent(name -> ThemeText.line(g, font,
                Component.literal(name), left + PAD + 4, previewRight - 4,
                stageTop + 4, -1513240, ThemeText.Align.LEFT, true));

        if (mode == Mode.EXPORT) {
            extractExport(g);
        } else {
            extractImport(g);
        }

        ThemeDraw.footerBar(g, left, footerTop, right, bottom);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        ThemeDraw.windowBorder(g, left, top, right, bottom);
    }

    private void extractExport(GuiGraphicsExtractor g) {
        ThemeDraw.sectionTitle(g, font, Component.translatable("justmoreparts.share.export.layers"),
                columnX, contentTop, columnWidth);
        // the box sits below its title
        int titleY = codeTop - 14 - 6;
        Component codeTitle = exportCode.isEmpty()
                ? Component.translatable("justmoreparts.share.export.code")
                : Component.translatable("justmoreparts.share.export.code_length", exportCode.length());
        ThemeDraw.sectionTitle(g, font, codeTitle, columnX, titleY, columnWidth);
        // the code box; the wheel scrolls it
        ThemeDraw.framedBox(g, columnX, codeTop, right - PAD, codeBottom, -15592942, -13092808);
        int shown = codeRowsShown(codeBottom);
        // The scroll is clamped again on every frame, because a re-export can leave fewer rows
        // than the stored offset.
        codeScroll = Math.max(0, Math.min(codeScroll, exportRows.size() - shown));
        int textY = codeTop + 4;
        for (int i = codeScroll; i < exportRows.size() && i < codeScroll + shown; i++) {
            ThemeText.text(g, font, exportRows.get(i), columnX + 4, textY, -1513240);
            textY += 10;
        }
        if (exportRows.size() > shown) {
            ThemeDraw.scrollbar(g, right - PAD - 1 - 3, codeTop + 1, codeBottom - codeTop - 2,
                    exportRows.size() * 10, codeScroll * 10, false);
        }
        int y = codeBottom + 6;
        // what is inside (live effect of the layer toggles before copying)
        if (exportData.isPresent() && !exportCode.isEmpty()) {
            Component inside = Component.translatable("justmoreparts.share.export.contains",
                    ShareFormat.layerList(exportContains));
            ThemeText.line(g, font, inside, columnX, right - PAD, y,
                    -5197648, ThemeText.Align.LEFT, true);
        }
        if (exportStatus != null) {
            ThemeText.line(g, font, exportStatus, columnX, right - PAD, y + 10,
                    exportStatusColor, ThemeText.Align.LEFT, true);
        }
        // stats in their own scroll area
        statsTop = y + 20 + 6;
        statsHeight = footerTop - PAD - statsTop;
        statsTotal = 0;
        if (!exportCode.isEmpty() && statsHeight > 10) {
            statsTotal = ShareLines.scrollHeight(font, exportStats, columnWidth, statsHeight);
            statsScroll = ShareLines.clampScroll(statsScroll, statsTotal, statsHeight);
            ShareLines.render(g, font, exportStats, columnX, statsTop, columnWidth, statsHeight, statsScroll);
        }
    }

    private void extractImport(GuiGraphicsExtractor g) {
        boolean creative = context.creative();
        List<ShareLines.Line> lines = new ArrayList<>(resultLines);
        // The in-flight notice goes first, above any earlier OSD lines.
        if (pending != null && !pending.isDone()) {
            lines.add(0, ShareLines.Line.of(
                    Component.translatable("justmoreparts.share.import.sending"), -17664));
        }
        lines.addAll(ShareLines.describe(state, shopping, creative));

        int viewHeight = infoBottom - infoTop;
        infoTotal = ShareLines.scrollHeight(font, lines, columnWidth, viewHeight);
        scroll = ShareLines.clampScroll(scroll, infoTotal, viewHeight);
        ShareLines.render(g, font, lines, columnX, infoTop, columnWidth, viewHeight, scroll);

        // The label is drawn only when the first toggle was shifted right, that is, when the
        // layout kept room for it.
        if (!applyToggles.isEmpty() && applyToggles.getFirst().getX() > columnX) {
            ThemeText.text(g, font, Component.translatable("justmoreparts.share.import.apply_label"),
                    columnX, Metrics.textY(applyToggles.getFirst().getY(), 14),
                    -5197648);
        }
    }
}
