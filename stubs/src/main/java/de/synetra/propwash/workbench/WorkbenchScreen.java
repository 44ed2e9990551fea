// Stand-in for the host mod's drone workbench screen: part slots, the design's paint, tune and name,
// header buttons of the registered WorkbenchExtensions, and imports into the design.
package de.synetra.propwash.workbench;

import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.BuildCheck;
import de.synetra.propwash.api.build.BuildSpec;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.build.ImportLayer;
import de.synetra.propwash.api.build.ImportRequest;
import de.synetra.propwash.api.build.ImportResult;
import de.synetra.propwash.api.build.ImportStatus;
import de.synetra.propwash.api.build.ImportTarget;
import de.synetra.propwash.api.build.PaintSpec;
import de.synetra.propwash.api.build.TuneGroup;
import de.synetra.propwash.api.build.TuneSpec;
import de.synetra.propwash.api.client.PropwashClientApi;
import de.synetra.propwash.api.client.WorkbenchContext;
import de.synetra.propwash.api.client.WorkbenchExtension;
import de.synetra.propwash.api.part.AccessorySlot;
import de.synetra.propwash.api.part.PartKind;
import de.synetra.propwash.ui.client.theme.ThemeDraw;
import de.synetra.propwash.ui.client.theme.ThemeText;
import de.synetra.propwash.ui.client.theme.ThemedScreen;
import de.synetra.propwash.ui.client.widget.FlatButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class WorkbenchScreen extends Screen implements WorkbenchContext, ThemedScreen {

    /** Header widths for the host example: room for a text button, or for an icon only. */
    public static final int HEADER_WIDE = 160;
    public static final int HEADER_NARROW = 20;
    /** While set, the bench is busy (assembling) and imports into it answer BUSY. */
    public static boolean busy;
    private static final int W = 380, H = 230, HEADER = 24, PAD = 8, GAP = 4;

    private final EnumMap<PartKind, Identifier[]> slots = new EnumMap<>(PartKind.class);
    private PaintSpec paint = PaintSpec.DEFAULT;
    private TuneSpec tune = TuneSpec.EMPTY;
    private Optional<String> name = Optional.empty();
    private final int headerWidth;
    private int headerUsed;
    private final List<FlatButton> headerButtons = new ArrayList<>();
    private int left, top, right, bottom;

    /** A bench holding {@code design} (its parts placed for free), or an empty one. */
    public WorkbenchScreen(@Nullable DroneData design, int headerWidth) {
        super(Component.literal("Drone Workbench"));
        this.headerWidth = headerWidth;
        for (PartKind kind : PartKind.values()) slots.put(kind, new Identifier[size(kind)]);
        if (design != null) {
            place(design.build());
            paint = design.paint();
            tune = design.tune();
            name = design.name();
        }
    }

    /** Opens a bench as the client's screen. */
    public static WorkbenchScreen open(@Nullable DroneData design, int headerWidth) {
        WorkbenchScreen screen = new WorkbenchScreen(design, headerWidth);
        Minecraft.getInstance().gui.setScreen(screen);
        return screen;
    }

    /** Slots per kind; accessories have one per AccessorySlot. */
    private static int size(PartKind kind) {
        return kind == PartKind.ACCESSORY ? AccessorySlot.values().length : kind.slotCount();
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;
        right = left + W;
        bottom = top + H;
        headerUsed = 0;
        headerButtons.clear();
        addRenderableWidget(new FlatButton(right - PAD - 50, bottom - 19, 50, 14, Component.literal("Close"),
                FlatButton.Style.NORMAL, this::onClose));
        for (WorkbenchExtension extension : PropwashClientApi.workbenchExtensions()) extension.init(this);
    }

    /** The buttons extensions added to the header, right to left. */
    public List<FlatButton> headerButtons() {
        return List.copyOf(headerButtons);
    }

    /** Puts a part into a slot (null empties it), as a player's drag would; no inventory is touched. */
    public void setSlot(PartKind kind, int position, @Nullable Identifier part) {
        slots.get(kind)[position] = part;
    }

    @Override
    public Optional<Identifier> slot(PartKind kind, int position) {
        Identifier[] row = slots.get(kind);
        return position < 0 || position >= row.length ? Optional.empty() : Optional.ofNullable(row[position]);
    }

    @Override
    public Optional<DroneData> result() {
        Identifier motor = uniform(PartKind.MOTOR), prop = uniform(PartKind.PROP);
        Identifier frame = slots.get(PartKind.FRAME)[0], stack = slots.get(PartKind.STACK)[0];
        Identifier video = slots.get(PartKind.VIDEO)[0], battery = slots.get(PartKind.BATTERY)[0];
        if (frame == null || stack == null || motor == null || prop == null || video == null || battery == null) return Optional.empty();
        Map<AccessorySlot, Identifier> accessories = new EnumMap<>(AccessorySlot.class);
        for (AccessorySlot at : AccessorySlot.values()) {
            Identifier id = slots.get(PartKind.ACCESSORY)[at.ordinal()];
            if (id != null) accessories.put(at, id);
        }
        return Optional.of(new DroneData(new BuildSpec(frame, stack, motor, prop, video, battery, accessories), paint, tune, name));
    }

    /** The part in every slot of the kind, or null when one is empty or they differ. */
    private @Nullable Identifier uniform(PartKind kind) {
        Identifier[] row = slots.get(kind);
        for (Identifier id : row) if (id == null || !id.equals(row[0])) return null;
        return row[0];
    }

    @Override
    public boolean creative() {
        Player player = player();
        return player != null && player.hasInfiniteMaterials();
    }

    @Override
    public int headerSpace() {
        return Math.max(0, headerWidth - headerUsed);
    }

    @Override
    public int buttonWidth(Component text) {
        return font.width(text) + 12;
    }

    @Override
    public void addButton(Component label, Component shortLabel, Component tooltip, Runnable action) {
        Component shown = buttonWidth(label) <= headerSpace() ? label : shortLabel;
        addHeader(new FlatButton(0, 0, buttonWidth(shown), 14, shown, FlatButton.Style.NORMAL, action), tooltip);
    }

    @Override
    public void addIconButton(Identifier icon, Component tooltip, Runnable action) {
        addHeader(new IconButton(icon, tooltip, action), tooltip);
    }

    private void addHeader(FlatButton button, Component tooltip) {
        button.setX(right - PAD - headerUsed - button.getWidth());
        button.setY(top + 5);
        button.setTooltip(Tooltip.create(tooltip));
        headerUsed += button.getWidth() + GAP;
        headerButtons.add(addRenderableWidget(button));
    }

    @Override
    public void openChild(Function<Screen, Screen> factory) {
        minecraft.gui.setScreen(factory.apply(this));
    }

    @Override
    public List<Identifier> missingParts(DroneData data) {
        if (creative()) return List.of();
        Map<Identifier, Integer> have = count(benchPieces());
        Inventory inventory = inventory();
        if (inventory != null) {
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                PropwashApi.partItems().partOf(stack).ifPresent(id -> have.merge(id, stack.getCount(), Integer::sum));
            }
        }
        List<Identifier> missing = new ArrayList<>();
        for (Identifier id : pieces(data.build())) {
            if (have.getOrDefault(id, 0) > 0) have.merge(id, -1, Integer::sum);
            else missing.add(id);
        }
        return missing;
    }

    @Override
    public CompletableFuture<ImportResult> importIntoWorkbench(DroneData data, Set<ImportLayer> layers, Set<TuneGroup> groups) {
        ImportResult result = importDesign(data, layers, groups);
        if (player() instanceof ServerPlayer server) {
            PropwashApi.builds().announce(server, new ImportRequest(data, layers, groups, ImportTarget.WORKBENCH), result);
        }
        return CompletableFuture.completedFuture(result);
    }

    private ImportResult importDesign(DroneData data, Set<ImportLayer> layers, Set<TuneGroup> groups) {
        if (busy) return ImportResult.of(ImportStatus.BUSY);
        Player player = player();
        if (player != null && player.isSpectator()) return ImportResult.of(ImportStatus.NOT_ALLOWED);
        if (layers.contains(ImportLayer.PARTS)) {
            List<Identifier> missing = missingParts(data);
            if (!missing.isEmpty()) return new ImportResult(ImportStatus.MISSING_PARTS, missing, Map.of());
        }
        List<Object> before = snapshot();
        if (layers.contains(ImportLayer.PARTS)) swapParts(data.build());
        if (layers.contains(ImportLayer.PAINT)) {
            for (var color : data.paint().colors().entrySet()) paint = paint.with(color.getKey(), color.getValue());
        }
        if (layers.contains(ImportLayer.TUNE)) {
            TreeMap<String, Float> values = new TreeMap<>(tune.values());
            values.putAll(data.tune().only(groups).values());
            tune = new TuneSpec(values);
        }
        if (layers.contains(ImportLayer.NAME)) name = data.name();
        return ImportResult.of(snapshot().equals(before) ? ImportStatus.UNCHANGED : ImportStatus.APPLIED);
    }

    /** Survival: parts still on the bench are reused, the rest taken from the inventory, the old ones given back. */
    private void swapParts(BuildSpec build) {
        Map<Identifier, Integer> old = count(benchPieces());
        List<Identifier> take = new ArrayList<>();
        for (Identifier id : pieces(build)) {
            if (old.getOrDefault(id, 0) > 0) old.merge(id, -1, Integer::sum);
            else take.add(id);
        }
        Player player = player();
        if (!creative() && player != null) {
            for (Identifier id : take) takeOne(player.getInventory(), id);
            old.forEach((id, n) -> {
                ItemStack back = new ItemStack(id, n);
                if (n > 0 && !player.getInventory().add(back)) player.drop(back, false);
            });
        }
        for (Identifier[] row : slots.values()) Arrays.fill(row, null);
        place(build);
    }

    private static void takeOne(Inventory inventory, Identifier part) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (PropwashApi.partItems().partOf(stack).filter(part::equals).isPresent()) {
                stack.shrink(1);
                if (stack.isEmpty()) inventory.setItem(i, ItemStack.EMPTY);
                return;
            }
        }
    }

    private void place(BuildSpec build) {
        slots.get(PartKind.FRAME)[0] = build.frame();
        slots.get(PartKind.STACK)[0] = build.stack();
        Arrays.fill(slots.get(PartKind.MOTOR), build.motor());
        Arrays.fill(slots.get(PartKind.PROP), build.prop());
        slots.get(PartKind.VIDEO)[0] = build.video();
        slots.get(PartKind.BATTERY)[0] = build.battery();
        for (AccessorySlot at : AccessorySlot.values()) slots.get(PartKind.ACCESSORY)[at.ordinal()] = build.accessory(at).orElse(null);
    }

    /** One id per piece the build takes: frame, stack, four motors, four props, video, battery, accessories. */
    private static List<Identifier> pieces(BuildSpec build) {
        List<Identifier> out = new ArrayList<>(List.of(build.frame(), build.stack()));
        for (int i = 0; i < PartKind.MOTOR.slotCount(); i++) out.add(build.motor());
        for (int i = 0; i < PartKind.PROP.slotCount(); i++) out.add(build.prop());
        out.addAll(List.of(build.video(), build.battery()));
        out.addAll(build.accessories().values());
        return out;
    }

    private List<Identifier> benchPieces() {
        List<Identifier> out = new ArrayList<>();
        for (Identifier[] row : slots.values()) for (Identifier id : row) if (id != null) out.add(id);
        return out;
    }

    private static Map<Identifier, Integer> count(List<Identifier> ids) {
        Map<Identifier, Integer> out = new LinkedHashMap<>();
        for (Identifier id : ids) out.merge(id, 1, Integer::sum);
        return out;
    }

    private List<Object> snapshot() {
        return List.of(Arrays.deepToString(slots.values().toArray()), paint, tune, name);
    }

    private static @Nullable Player player() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft == null ? null : minecraft.player;
    }

    private static @Nullable Inventory inventory() {
        Player player = player();
        return player == null ? null : player.getInventory();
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
        ThemeDraw.window(g, left, top, right, bottom);
        ThemeDraw.brandedHeader(g, font, left, top, right, HEADER, title, right - PAD - headerWidth);
        int y = top + HEADER + PAD;
        for (PartKind kind : PartKind.values()) {
            Identifier[] row = slots.get(kind);
            Identifier same = uniform(kind);
            String shown = same != null && row.length > 1 ? row.length + "x " + same
                    : String.join(", ", Arrays.stream(row).map(id -> id == null ? "-" : id.toString()).toList());
            ThemeText.line(g, font, Component.literal(kind.key() + ": " + shown), left + PAD, right - PAD,
                    y, ThemeDraw.TEXT, ThemeText.Align.LEFT, true);
            y += ThemeText.ROW;
        }
        y += 4;
        String design = "name: " + name.orElse("-") + ", paint: " + paint.colors().size() + " slots, tune: "
                + tune.values().size() + " values";
        ThemeText.line(g, font, Component.literal(design), left + PAD, right - PAD, y, ThemeDraw.TEXT, ThemeText.Align.LEFT, true);
        ThemeText.line(g, font, Component.literal(resultLine()), left + PAD, right - PAD, y + ThemeText.ROW,
                result().isPresent() ? 0xFF5BC85B : 0xFFB0B0B0, ThemeText.Align.LEFT, true);
        ThemeDraw.footerBar(g, left, bottom - 24, right, bottom);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        ThemeDraw.windowBorder(g, left, top, right, bottom);
    }

    private String resultLine() {
        Optional<DroneData> result = result();
        if (result.isEmpty()) return "result: none (frame to battery needed, motors and props alike)";
        BuildCheck check = PropwashApi.builds().check(result.get().build());
        if (!check.buildable()) return "result: not buildable: " + String.join(", ", check.problems());
        return PropwashApi.builds().analyze(result.get().build())
                .map(s -> String.format(java.util.Locale.ROOT, "result: ready, %.0f g, thrust/weight %.1f", s.massGrams(), s.thrustToWeight()))
                .orElse("result: ready");
    }

    /** A square header button showing an icon (drawn as a framed mark); its message is the tooltip. */
    public static final class IconButton extends FlatButton {
        private final Identifier icon;

        IconButton(Identifier icon, Component tooltip, Runnable action) {
            super(0, 0, 16, 14, tooltip, Style.NORMAL, action);
            this.icon = icon;
        }

        public Identifier icon() {
            return icon;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            ThemeDraw.framedBox(g, getX(), getY(), getX() + getWidth(), getY() + getHeight(),
                    active ? 0xFF2E3038 : 0xFF26272C, ThemeDraw.BORDER);
            g.text(Minecraft.getInstance().font, "#", getX() + 5, getY() + 3, active ? 0xFFC8C8C8 : 0xFF6A6C74);
        }
    }
}
