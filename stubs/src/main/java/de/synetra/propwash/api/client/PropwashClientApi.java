// Stand-in for the host mod's client API (de.synetra.propwash.api.client); only what this project calls.
// Registrations are kept in memory for the host example; imports are answered in-process by PropwashApi.
package de.synetra.propwash.api.client;

import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.BuildSpec;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.build.ImportRequest;
import de.synetra.propwash.api.build.ImportResult;
import de.synetra.propwash.api.build.ImportStatus;
import de.synetra.propwash.api.part.PartKind;
import de.synetra.propwash.guide.scene.ActorSpec;
import de.synetra.propwash.guide.scene.Scene;
import de.synetra.propwash.ui.client.config.ConfigTab;
import de.synetra.propwash.ui.client.theme.ThemeDraw;
import de.synetra.propwash.ui.client.theme.ThemeText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class PropwashClientApi {

    /** Kinds a mod links to one flight-school scene. */
    public record PartLink(String modId, List<PartKind> kinds) {}

    private static final Map<String, Scene> SCENES = new LinkedHashMap<>();
    private static final Map<String, List<PartLink>> LINKS = new LinkedHashMap<>();
    private static final List<WorkbenchExtension> EXTENSIONS = new ArrayList<>();
    private static final List<Supplier<? extends ConfigTab>> CONFIG_TABS = new ArrayList<>();
    private static final Osd OSD = new Osd();

    private PropwashClientApi() {}

    /** Builds the scene now; a second scene with the same id is refused. */
    public static synchronized Scene registerFlightSchoolScene(Supplier<Scene> factory) {
        Scene scene = factory.get();
        if (SCENES.containsKey(scene.id())) throw new IllegalArgumentException("scene already registered: " + scene.id());
        SCENES.put(scene.id(), scene);
        return scene;
    }

    public static synchronized void linkFlightSchoolParts(String scene, String modId, PartKind... kinds) {
        if (kinds.length == 0) throw new IllegalArgumentException("no part kinds for " + scene);
        LINKS.computeIfAbsent(scene, s -> new ArrayList<>()).add(new PartLink(modId, List.of(kinds)));
    }

    /** A scene drone of the build; {@code assembled} false starts it empty for attach cues. */
    public static ActorSpec.Drone flightSchoolDrone(BuildSpec build, boolean assembled, float scale) {
        if (scale <= 0) throw new IllegalArgumentException("scale must be positive: " + scale);
        return new ActorSpec.Drone(build, assembled, scale);
    }

    public static synchronized void registerWorkbenchExtension(WorkbenchExtension extension) {
        for (WorkbenchExtension known : EXTENSIONS) {
            if (known.id().equals(extension.id())) throw new IllegalArgumentException("workbench extension twice: " + extension.id());
        }
        EXTENSIONS.add(extension);
    }

    public static synchronized void registerConfigTab(Supplier<? extends ConfigTab> factory) {
        CONFIG_TABS.add(factory);
    }

    public static synchronized Map<String, Scene> scenes() { return Collections.unmodifiableMap(new LinkedHashMap<>(SCENES)); }

    public static synchronized Map<String, List<PartLink>> partLinks() { return Collections.unmodifiableMap(new LinkedHashMap<>(LINKS)); }

    public static synchronized List<WorkbenchExtension> workbenchExtensions() { return List.copyOf(EXTENSIONS); }

    public static synchronized List<Supplier<? extends ConfigTab>> configTabs() { return List.copyOf(CONFIG_TABS); }

    /** The drone in the client player's main hand. */
    public static Optional<DroneData> heldDrone() {
        Player player = player();
        if (player == null) return Optional.empty();
        ItemStack held = player.getMainHandItem();
        return PropwashApi.builds().isDrone(held) ? PropwashApi.builds().read(held) : Optional.empty();
    }

    /** Sends an import to the server; in-process, the client player is the server player. */
    public static CompletableFuture<ImportResult> sendImport(ImportRequest request) {
        if (!(player() instanceof ServerPlayer server)) return CompletableFuture.completedFuture(ImportResult.of(ImportStatus.NO_DRONE));
        return CompletableFuture.completedFuture(PropwashApi.builds().applyImport(server, request));
    }

    /** Creative only: a new drone of the data into the player's inventory. */
    public static CompletableFuture<ImportResult> sendCreateDrone(DroneData data) {
        if (!(player() instanceof ServerPlayer server) || server.isSpectator() || !server.hasInfiniteMaterials()
                || !PropwashApi.builds().check(data.build()).buildable()) {
            return CompletableFuture.completedFuture(ImportResult.of(ImportStatus.NOT_ALLOWED));
        }
        ItemStack drone = PropwashApi.builds().createDrone(data);
        if (!server.getInventory().add(drone)) server.drop(drone, false);
        return CompletableFuture.completedFuture(ImportResult.of(ImportStatus.APPLIED));
    }

    public static Osd osd() { return OSD; }

    /** A labelled placeholder box in place of the 3D drone model. */
    public static void renderPreview(GuiGraphicsExtractor g, DroneData data, int x0, int y0, int x1, int y1, float yaw) {
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft != null ? minecraft.font : new Font();
        ThemeDraw.outline(g, x0 + 4, y0 + 4, x1 - 4, y1 - 4, ThemeDraw.BORDER);
        int middle = (y0 + y1) / 2;
        String label = "[drone " + data.name().orElse(data.build().frame().getPath()) + "]";
        // The label stays put (the yaw would only turn the model), so printed screens are repeatable.
        ThemeText.line(g, font, Component.literal(label), x0 + 6, x1 - 6, middle - 4, ThemeDraw.TEXT, ThemeText.Align.CENTER, true);
    }

    private static Player player() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft == null ? null : minecraft.player;
    }

    /** The client's OSD layout: a default until one is applied. */
    public static final class Osd {
        /** The newest layout format this host reads. */
        public static final int LAYOUT_VERSION = 1;
        public static final OsdLayoutSpec DEFAULT = new OsdLayoutSpec(1, "{\"v\":1,\"preset\":\"standard\",\"elements\":"
                + "{\"crosshair\":{\"on\":true},\"link_quality\":{\"on\":true,\"col\":1,\"row\":1},"
                + "\"battery_voltage\":{\"on\":true,\"col\":1,\"row\":14},\"flight_time\":{\"on\":true,\"col\":28,\"row\":14}}}");
        private OsdLayoutSpec current = DEFAULT;

        private Osd() {}

        public synchronized OsdLayoutSpec current() { return current; }

        /** A readable layout: a known version, "v" (if given) equal to it, "elements" (if given) an object. */
        public boolean validate(OsdLayoutSpec spec) {
            if (spec == null || spec.version() > LAYOUT_VERSION) return false;
            var layout = spec.layout();
            if (layout.has("v") && !(layout.get("v").isJsonPrimitive() && layout.get("v").getAsJsonPrimitive().isNumber()
                    && layout.get("v").getAsInt() == spec.version())) return false;
            return !layout.has("elements") || layout.get("elements").isJsonObject();
        }

        /** Makes a valid layout the current one; false (and nothing changed) for an invalid one. */
        public synchronized boolean apply(OsdLayoutSpec spec) {
            if (!validate(spec)) return false;
            current = spec;
            return true;
        }
    }
}
