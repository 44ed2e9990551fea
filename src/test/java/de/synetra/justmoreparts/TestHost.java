package de.synetra.justmoreparts;

import de.synetra.justmoreparts.neoforge.JustMorePartsNeoForge;
import de.synetra.justmoreparts.neoforge.client.JustMorePartsNeoForgeClient;
import de.synetra.justmoreparts.share.ShareCodec;
import de.synetra.justmoreparts.share.ShareContent;
import de.synetra.justmoreparts.share.ShareLayer;
import de.synetra.justmoreparts.share.ShareOsd;
import de.synetra.justmoreparts.share.client.ShareSettings;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.BuildSpec;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.build.PaintSpec;
import de.synetra.propwash.api.build.TuneSpec;
import de.synetra.propwash.api.client.PropwashClientApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Starts the mod as the host example does: a loader runs the entry classes, then a server with player
 * Dev (who is also the client's player) gets the commands and starts. Helpers read back chat and screens.
 */
public final class TestHost {

    public static MinecraftServer server;
    public static ServerPlayer dev;
    public static Minecraft client;
    public static Path gameDir;
    /** What was logged while the loader started the mod. */
    public static String bootLog = "";

    private TestHost() {
    }

    /** Fabric: main entrypoints, then client ones (started as a development environment). */
    public static synchronized void startFabric() {
        if (server != null) return;
        boot(() -> {
            FabricLoader loader = FabricLoader.start(gameDir, true);
            for (ModInitializer entry : loader.getEntrypoints("main", ModInitializer.class)) entry.onInitialize();
            for (ClientModInitializer entry : loader.getEntrypoints("client", ClientModInitializer.class)) {
                entry.onInitializeClient();
            }
        });
        Commands commands = server.getCommands();
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), commands.buildContext(),
                commands.selection());
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    /** NeoForge on the client side (production): the common @Mod class, then the client one. */
    public static synchronized void startNeoForge() {
        if (server != null) return;
        boot(() -> {
            ModList mods = ModList.start(Dist.CLIENT, gameDir, true);
            mods.construct(JustMorePartsNeoForge.class);
            mods.construct(JustMorePartsNeoForgeClient.class);
        });
        Commands commands = server.getCommands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), commands.selection(),
                commands.buildContext()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    private static void boot(Runnable loader) {
        try {
            gameDir = Files.createTempDirectory("jmp-test-");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The mod logs through slf4j-simple to System.err: keep a copy of the start.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            loader.run();
        } finally {
            System.setErr(err);
            bootLog = log.toString(StandardCharsets.UTF_8);
            err.print(bootLog);
        }
        server = new MinecraftServer();
        dev = server.addPlayer("Dev");
        client = Minecraft.start(dev);
        reset();
    }

    /** Back to a fresh session: survival, level 4, English, empty inventories, no screen, default settings. */
    public static void reset() {
        dev.setGameMode(GameType.SURVIVAL);
        dev.setPermissionLevel(4);
        dev.setLanguage("en_us");
        for (ServerPlayer player : server.getPlayers()) {
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
            player.clearMessages();
        }
        client.gui.setScreen(null);
        ShareSettings.setExport(ShareLayer.DEFAULT_EXPORT);
        ShareSettings.setApply(EnumSet.of(ShareLayer.PARTS, ShareLayer.PAINT, ShareLayer.TUNE));
        ShareSettings.lastInput("");
        PropwashClientApi.osd().apply(PropwashClientApi.Osd.DEFAULT);
    }

    // --- commands and chat ---

    /** Runs the command as the player: the chat lines it got, failures (red) starting with "! ". */
    public static List<String> run(ServerPlayer player, String line) {
        player.clearMessages();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        return texts(player.receivedMessages());
    }

    /** Runs the command as the server console: the console lines it added. */
    public static List<String> console(String line) {
        int seen = server.consoleMessages().size();
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
        List<Component> all = server.consoleMessages();
        return texts(all.subList(seen, all.size()));
    }

    private static List<String> texts(List<Component> messages) {
        return messages.stream().map(m -> (ChatFormatting.RED.getColor().equals(m.getStyle().getColor())
                ? "! " : "") + m.getString()).toList();
    }

    // --- drones and codes ---

    /** A 6S five-inch build with the given frame and battery (paths in the mod's namespace unless given). */
    public static BuildSpec build(String frame, String battery) {
        return BuildSpec.of(id(frame), id("stack_30_6s_60a"), id("m2207_1950"), id("p130_41_3b_soft"),
                id("digital_hd_pro"), id(battery));
    }

    public static final PaintSpec RED_BLUE = new PaintSpec(Map.of("frame", 0xB02E26, "motors", 0x3C44AA));
    public static final TuneSpec TUNE = new TuneSpec(Map.of("pid.roll.p", 50f, "rates.roll.rcRate", 1.2f));
    public static final String OSD = "{\"v\":1}";

    /** Every layer: the bash build, red/blue paint, two tune values, an OSD layout and the name "Red Bash". */
    public static final ShareContent FULL = new ShareContent(build("fs_5_bash", "propwash:b6s_1300"),
            Optional.of(RED_BLUE), Optional.of(TUNE), Optional.of(new ShareOsd(1, OSD)), Optional.of("Red Bash"));

    /** The drone of FULL (no OSD: drones don't carry one). */
    public static final DroneData RED_BASH = FULL.toDroneData();

    public static String code(ShareContent content) {
        return ShareCodec.encode(content);
    }

    public static String partsOnly(BuildSpec build) {
        return ShareCodec.encode(ShareContent.of(build));
    }

    static Identifier id(String path) {
        return path.contains(":") ? Identifier.parse(path) : JustMoreParts.id(path);
    }

    /** The data of one of the mod's presets, as the host registered it. */
    public static DroneData preset(String path) {
        return PropwashApi.builds().presets().stream().filter(p -> p.id().equals(JustMoreParts.id(path)))
                .findFirst().orElseThrow().data();
    }

    public static void hold(DroneData data) {
        dev.setMainHandItem(PropwashApi.builds().createDrone(data));
    }

    public static DroneData held() {
        return PropwashApi.builds().read(dev.getMainHandItem()).orElseThrow();
    }

    // --- screens ---

    /** Every text the open screen draws, one per line, scrolling the area under (x, y) from its top to its end. */
    public static String screenText(double x, double y) {
        Set<String> seen = new LinkedHashSet<>();
        client.screen.mouseScrolled(x, y, 0, 1000);
        for (int i = 0; i < 40; i++) {
            client.screen.extractFrame().texts().forEach(t -> seen.add(t.text()));
            if (!client.screen.mouseScrolled(x, y, 0, -1)) break;
        }
        return String.join("\n", seen);
    }

    /** The open screen's widget with exactly this label. */
    public static AbstractWidget widget(String label) {
        return client.screen.children().stream().filter(w -> w.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no widget \"" + label + "\""));
    }

    /** Clicks the widget as the player would; false when it is inactive. */
    public static boolean press(String label) {
        return client.screen.press(widget(label));
    }

    /** Types into the open screen's text field, replacing its text. */
    public static void type(String text) {
        Screen screen = client.screen;
        EditBox box = screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast)
                .findFirst().orElseThrow();
        screen.setFocused(box);
        box.moveCursorToStart(false);
        box.moveCursorToEnd(true);
        box.insertText(text);
    }

    public static void tick(int count) {
        for (int i = 0; i < count; i++) client.tick();
    }
}
