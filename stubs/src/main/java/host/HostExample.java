// Stand-in host example (not part of the mod): starts Just More Parts the way the game and its loaders
// do, on the stand-ins in stubs/, and drives it from plain lines on standard input. See the README.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.build.DronePreset;
import de.synetra.propwash.api.client.PropwashClientApi;
import de.synetra.propwash.api.event.PropwashEvents;
import de.synetra.propwash.api.registry.ExtensionTab;
import de.synetra.propwash.guide.scene.Scene;
import de.synetra.propwash.ui.client.config.ConfigScreen;
import de.synetra.propwash.ui.client.widget.FlatButton;
import de.synetra.propwash.workbench.WorkbenchScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class HostExample {

    private static final String MOD_ID = "justmoreparts";

    private static boolean neoForge;
    private static MinecraftServer server;
    private static ServerPlayer dev;
    private static Minecraft client;
    /** Console lines already printed. */
    private static int consoleSeen;

    private HostExample() {
    }

    public static void main(String[] args) throws IOException {
        // The mod logs through slf4j: onto standard output, in order with the rest; the mod's debug lines too.
        System.setProperty("org.slf4j.simpleLogger.logFile", System.getProperty("org.slf4j.simpleLogger.logFile", "System.out"));
        // The event bus logs through log4j-api: its simple logger, without the "no implementation" warning.
        System.setProperty("log4j2.loggerContextFactory", System.getProperty("log4j2.loggerContextFactory",
                "org.apache.logging.log4j.simple.SimpleLoggerContextFactory"));
        String modLog = "org.slf4j.simpleLogger.log.Propwash: Just More Parts";
        System.setProperty(modLog, System.getProperty(modLog, "debug"));
        String loader = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "fabric";
        if (!loader.equals("fabric") && !loader.equals("neoforge")) {
            System.out.println("usage: HostExample [fabric|neoforge]");
            return;
        }
        neoForge = loader.equals("neoforge");
        Path gameDir = Files.createTempDirectory("jmp-host-");
        if (neoForge) startNeoForge(gameDir); else startFabric(gameDir);

        // The server starts with one player, who is also the client's player.
        server = new MinecraftServer();
        dev = server.addPlayer("Dev");
        dev.setPermissionLevel(4);
        client = Minecraft.start(dev);
        Commands commands = server.getCommands();
        // Only the commands event and the server-started event fire here, unlike the real loaders,
        // which also fire a server-starting event first (Fabric SERVER_STARTING, NeoForge
        // ServerStartingEvent), so listeners on that event never run in this host.
        if (neoForge) {
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), commands.selection(), commands.buildContext()));
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        } else {
            CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), commands.buildContext(), commands.selection());
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        }
        System.out.println("Server started on " + (neoForge ? "NeoForge" : "Fabric") + "; player Dev (survival, en_us, level 4). Type lines; 'stop' ends.");
        chat();

        var console = System.console();
        boolean echo = console == null || !console.isTerminal();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (echo) System.out.println("> " + line);
            if (line.equals("stop")) break;
            try {
                run(line);
                // The game draws frames between a player's inputs: the open screen is drawn once (and not printed).
                if (client.screen != null) client.screen.extractFrame();
            } catch (RuntimeException e) {
                error(e);
            }
            chat();
        }
        // Only the stopped event fires here, unlike the real loaders, which also fire a
        // server-stopping event first (Fabric SERVER_STOPPING, NeoForge ServerStoppingEvent).
        if (neoForge) NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        else ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        System.out.println("Server stopped.");
    }

    // --- start, like the loaders ---

    /** Fabric: the mods' fabric.mod.json files name the entrypoints; main first, then client. */
    private static void startFabric(Path gameDir) {
        FabricLoader loader = FabricLoader.start(gameDir, false);
        for (ModInitializer entry : loader.getEntrypoints("main", ModInitializer.class)) entry.onInitialize();
        for (ClientModInitializer entry : loader.getEntrypoints("client", ClientModInitializer.class)) entry.onInitializeClient();
    }

    /** NeoForge: the mod file is scanned for @Mod classes of the mod id; common ones first, then the CLIENT ones. */
    private static void startNeoForge(Path gameDir) throws IOException {
        ModList mods = ModList.start(Dist.CLIENT, gameDir, true);
        var file = mods.getModFileById(MOD_ID);
        if (file == null) throw new IllegalStateException(MOD_ID + " is not in any META-INF/neoforge.mods.toml");
        Path root = file.getFile().getFilePath();
        List<Class<?>> entries = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path path : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(path).toString().replace(path.getFileSystem().getSeparator(), ".");
                try {
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, HostExample.class.getClassLoader());
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(MOD_ID)) entries.add(type);
                } catch (ClassNotFoundException | LinkageError skipped) {
                    // Not loadable here: not an entry class.
                }
            }
        }
        entries.sort(Comparator.comparing((Class<?> type) -> List.of(type.getAnnotation(Mod.class).dist()).equals(List.of(Dist.CLIENT)))
                .thenComparing(Class::getName));
        if (entries.isEmpty()) throw new IllegalStateException("no @Mod(\"" + MOD_ID + "\") class in " + root);
        // Every @Mod class of the id is constructed, including one whose dist() leaves out CLIENT,
        // unlike NeoForge itself, which constructs only the entry classes whose dist includes the
        // running side.
        for (Class<?> entry : entries) mods.construct(entry);
    }

    // --- lines ---

    private static void run(String line) {
        String[] words = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).strip() : "";
        switch (words[0]) {
            case "console" -> command(server.createCommandSourceStack(), rest);
            case "mode" -> dev.setGameMode(GameType.valueOf(rest.toUpperCase(Locale.ROOT)));
            case "op" -> dev.setPermissionLevel(Integer.parseInt(rest));
            case "player" -> System.out.println(server.addPlayer(rest).getScoreboardName() + " joined");
            case "language" -> dev.setLanguage(rest);
            case "hold" -> hold(rest);
            case "give" -> give(words);
            case "inv" -> inventory(rest.isEmpty() ? dev : server.getPlayerByName(rest));
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "workbench" -> workbench(words);
            case "busy" -> WorkbenchScreen.busy = rest.equals("on");
            case "config" -> open(new ConfigScreen(client.screen));
            case "screen" -> printScreen();
            case "click" -> click(rest);
            case "type" -> type(rest);
            case "scroll" -> scroll(words);
            case "clipboard" -> {
                if (!rest.isEmpty()) client.keyboardHandler.setClipboard(rest);
                System.out.println("clipboard: " + client.keyboardHandler.getClipboard());
            }
            case "close" -> {
                if (client.screen == null) System.out.println("! no screen open");
                else client.screen.onClose();
                System.out.println("screen: " + screenName());
            }
            case "scenes" -> scenes();
            case "registry" -> registry();
            default -> {
                if (line.startsWith("/")) command(dev.createCommandSourceStack(), line);
                else System.out.println("! unknown line: " + line);
            }
        }
    }

    private static void command(CommandSourceStack source, String line) {
        if (!line.startsWith("/")) throw new IllegalArgumentException("a command starts with /");
        server.getCommands().performPrefixedCommand(source, line);
    }

    /** Prints the chat lines that arrived since the last call: Dev's plain, others' and the console's tagged. */
    private static void chat() {
        for (ServerPlayer player : server.getPlayers()) {
            String tag = player == dev ? "" : "[" + player.getScoreboardName() + "] ";
            for (Component message : player.receivedMessages()) System.out.println(tag + chatLine(message));
            player.clearMessages();
        }
        List<Component> console = server.consoleMessages();
        for (; consoleSeen < console.size(); consoleSeen++) System.out.println("[console] " + chatLine(console.get(consoleSeen)));
    }

    /** The resolved text; a failure (red) starts with "! ", a click or hover action follows in brackets. */
    private static String chatLine(Component message) {
        StringBuilder out = new StringBuilder(red(message) ? "! " : "").append(message.getString());
        List<Component> parts = new ArrayList<>(List.of(message));
        for (int i = 0; i < parts.size(); i++) {
            Component part = parts.get(i);
            parts.addAll(part.getSiblings());
            if (part.getStyle().clickEvent() instanceof ClickEvent.CopyToClipboard copy)
                out.append("  [click copies ").append(copy.value().length()).append(" chars]");
            if (part.getStyle().hoverEvent() instanceof HoverEvent.ShowText hover)
                out.append("  [hover: ").append(hover.value().getString()).append(']');
        }
        return out.toString();
    }

    private static boolean red(Component message) {
        Integer color = message.getStyle().getColor();
        return color != null && color.equals(ChatFormatting.RED.getColor());
    }

    private static void hold(String id) {
        if (id.equals("none")) {
            dev.setMainHandItem(ItemStack.EMPTY);
            return;
        }
        DronePreset preset = preset(id);
        dev.setMainHandItem(PropwashApi.builds().createDrone(preset.data()));
        System.out.println("holding " + describe(dev.getMainHandItem()));
    }

    private static DronePreset preset(String id) {
        Identifier wanted = Identifier.parse(id);
        return PropwashApi.builds().presets().stream().filter(p -> p.id().equals(wanted)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no preset " + id));
    }

    private static void give(String[] words) {
        if (words.length < 2) throw new IllegalArgumentException("give <item id> [count]");
        ItemStack stack = new ItemStack(Identifier.parse(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
        String what = describe(stack);
        if (!dev.getInventory().add(stack)) dev.drop(stack, false);
        System.out.println("gave " + what + (stack.isEmpty() ? "" : " (" + stack.getCount() + " dropped, inventory full)"));
    }

    private static void inventory(ServerPlayer player) {
        if (player == null) throw new IllegalArgumentException("no such player");
        Inventory inv = player.getInventory();
        System.out.println(player.getScoreboardName() + ": " + player.gameMode().name().toLowerCase(Locale.ROOT)
                + ", level " + player.permissionLevel() + ", " + player.clientInformation().language());
        for (int slot = 0; slot < inv.getContainerSize(); slot++) {
            ItemStack stack = inv.getItem(slot);
            if (!stack.isEmpty() || slot == inv.selected)
                System.out.println("  slot " + slot + (slot == inv.selected ? " (hand)" : "") + ": " + describe(stack));
        }
        server.overworld().entities().forEach(e -> System.out.println("  on the ground: " + e));
    }

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) return "empty";
        Optional<DroneData> drone = PropwashApi.builds().read(stack);
        return stack.getCount() + " " + stack.itemId() + drone.map(d -> " (frame " + d.build().frame()
                + d.name().map(n -> ", name \"" + n + "\"").orElse("") + ")").orElse("");
    }

    private static void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
            // Only the end-of-tick events fire for the server and the client here, unlike the
            // game, where both loaders also fire a start-of-tick event (Fabric START_SERVER_TICK
            // and START_CLIENT_TICK, NeoForge ServerTickEvent.Pre and ClientTickEvent.Pre), so
            // listeners on those never run.
            if (neoForge) NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            else ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            client.tick();
            if (neoForge) NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            else ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
        System.out.println("ticked " + count + " (server tick " + server.getTickCount() + ", screen " + screenName() + ")");
    }

    // --- screens ---

    /** The stand-in workbench: slots from the preset or empty; a header with room for a text button, or (narrow) an icon only. */
    private static void workbench(String[] words) {
        boolean narrow = words.length > 1 && words[1].equals("narrow");
        int at = narrow ? 2 : 1;
        DroneData design = words.length > at ? preset(words[at]).data() : null;
        open(new WorkbenchScreen(design, narrow ? WorkbenchScreen.HEADER_NARROW : WorkbenchScreen.HEADER_WIDE));
    }

    private static void open(Screen screen) {
        client.gui.setScreen(screen);
        System.out.println("screen: " + screenName());
    }

    private static String screenName() {
        Screen screen = client.screen;
        return screen == null ? "none" : "\"" + screen.getTitle().getString() + "\" (" + screen.getClass().getSimpleName() + ")";
    }

    private static Screen screen() {
        if (client.screen == null) throw new IllegalStateException("no screen open");
        return client.screen;
    }

    /** The texts as drawn, top to bottom (each row: y, then x and text), then the widgets with their state. */
    private static void printScreen() {
        Screen screen = screen();
        System.out.println("screen " + screenName() + " " + screen.width + "x" + screen.height);
        Map<Integer, List<GuiGraphicsExtractor.Text>> rows = new TreeMap<>();
        for (GuiGraphicsExtractor.Text text : screen.extractFrame().texts())
            rows.computeIfAbsent(text.y(), y -> new ArrayList<>()).add(text);
        rows.forEach((y, texts) -> {
            StringBuilder row = new StringBuilder(String.format("%4d:", y));
            texts.stream().sorted(Comparator.comparingInt(GuiGraphicsExtractor.Text::x))
                    .forEach(t -> row.append(String.format("  @%d %s", t.x(), t.text())));
            System.out.println(row);
        });
        System.out.println("widgets:");
        for (AbstractWidget widget : screen.children()) System.out.println("  " + describe(widget));
    }

    private static String describe(AbstractWidget widget) {
        StringBuilder out = new StringBuilder("[").append(widget.getClass().getSimpleName()).append("] \"")
                .append(widget.getMessage().getString()).append('"');
        if (widget instanceof EditBox box) {
            out.append(" value=\"").append(box.getValue()).append('"');
            if (box.getHint() != null) out.append(" hint=\"").append(box.getHint().getString()).append('"');
        }
        out.append(" @").append(widget.getX()).append(',').append(widget.getY()).append(' ')
                .append(widget.getWidth()).append('x').append(widget.getHeight());
        out.append(widget.isActive() ? " active" : widget.visible ? " inactive" : " hidden");
        if (widget instanceof WorkbenchScreen.IconButton icon) out.append(" icon=").append(icon.icon());
        if (widget instanceof FlatButton button && button.isSelected()) out.append(" selected");
        if (widget.isFocused()) out.append(" focused");
        if (widget.getTooltip() != null) out.append(" tooltip=\"").append(widget.getTooltip().message().getString()).append('"');
        return out.toString();
    }

    /** Presses the widget whose label, tooltip or hint contains the text (an exact label first). */
    private static void click(String text) {
        Screen screen = screen();
        String wanted = text.toLowerCase(Locale.ROOT);
        AbstractWidget hit = screen.children().stream()
                .filter(w -> w.getMessage().getString().equalsIgnoreCase(text)).findFirst()
                .orElseGet(() -> screen.children().stream().filter(w -> labels(w).contains(wanted)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no widget with \"" + text + "\"")));
        boolean ran = screen.press(hit);
        System.out.println((ran ? "pressed " : "! not active: ") + describe(hit));
        if (client.screen != screen) System.out.println("screen: " + screenName());
    }

    private static String labels(AbstractWidget widget) {
        String all = widget.getMessage().getString();
        if (widget.getTooltip() != null) all += "\n" + widget.getTooltip().message().getString();
        if (widget instanceof EditBox box && box.getHint() != null) all += "\n" + box.getHint().getString();
        return all.toLowerCase(Locale.ROOT);
    }

    /** Types into the focused text field (or the only one): its text is selected and replaced, as by typing. */
    private static void type(String text) {
        Screen screen = screen();
        List<EditBox> boxes = screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        EditBox box = screen.getFocused() instanceof EditBox focused ? focused : boxes.size() == 1 ? boxes.getFirst() : null;
        if (box == null) throw new IllegalStateException("no focused text field (click one first)");
        screen.setFocused(box);
        box.moveCursorToStart(false);
        box.moveCursorToEnd(true);
        box.insertText(text);
        System.out.println("typed: " + describe(box));
    }

    private static void scroll(String[] words) {
        if (words.length < 4) throw new IllegalArgumentException("scroll <x> <y> <amount>");
        boolean used = screen().mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0, Double.parseDouble(words[3]));
        System.out.println(used ? "scrolled" : "! scroll not taken there");
    }

    // --- what the host holds ---

    private static void scenes() {
        PropwashClientApi.scenes().forEach((id, scene) -> {
            System.out.println(id + "  icon " + scene.icon() + ", " + scene.steps().size() + " steps");
            for (Scene.Step step : scene.steps())
                System.out.println("  " + step.name() + ": " + step.length() + " ticks, " + step.cues().size() + " cues");
        });
        System.out.println("part-kind links:");
        PropwashClientApi.partLinks().forEach((scene, links) -> links.forEach(link ->
                System.out.println("  " + scene + " <- " + link.modId() + " " + link.kinds())));
    }

    private static void registry() {
        System.out.println("required API: " + PropwashApi.requiredVersions() + " (host " + PropwashApi.VERSION + ")");
        Map<String, List<String>> byKind = new TreeMap<>();
        PropwashApi.parts().all().forEach((id, part) -> {
            if (id.getNamespace().equals(MOD_ID)) byKind.computeIfAbsent(part.kind().key(), k -> new ArrayList<>()).add(id.getPath());
        });
        System.out.println("parts of " + MOD_ID + ": " + byKind.values().stream().mapToInt(List::size).sum());
        byKind.forEach((kind, ids) -> System.out.println("  " + kind + " (" + ids.size() + "): " + String.join(", ", ids)));
        long items = PropwashApi.partItems().items().stream().filter(id -> id.getNamespace().equals(MOD_ID)).count();
        System.out.println("part items of " + MOD_ID + ": " + items);
        System.out.println("chemistries:");
        PropwashApi.parts().chemistries().forEach((id, chemistry) -> System.out.println("  " + id + " " + chemistry));
        List<DronePreset> presets = PropwashApi.builds().presets().stream().filter(p -> p.id().getNamespace().equals(MOD_ID)).toList();
        System.out.println("presets (" + presets.size() + "):");
        for (DronePreset preset : presets) {
            DroneData data = preset.data();
            var build = data.build();
            System.out.println("  " + preset.id() + ": " + List.of(build.frame(), build.stack(), build.motor(), build.prop(),
                    build.video(), build.battery()) + (build.accessories().isEmpty() ? "" : " + " + build.accessories().values())
                    + ", paint " + data.paint().colors().size() + " slots, tune " + data.tune().values().size() + " values"
                    + data.name().map(n -> ", name \"" + n + "\"").orElse(""));
        }
        var injections = PropwashApi.loot().injections();
        System.out.println("loot injections (" + injections.size() + "):");
        for (var injection : injections) {
            Identifier table = injection.table().identifier();
            // The game loads an injected table from the data packs: say when it has no file.
            boolean shipped = HostExample.class.getClassLoader().getResource(
                    "data/" + table.getNamespace() + "/loot_table/" + table.getPath() + ".json") != null;
            System.out.println("  " + injection.target().identifier() + " -> " + table + (shipped ? "" : "  ! no data file"));
        }
        ExtensionTab tab = PropwashApi.extensionTabs().get(MOD_ID);
        if (tab == null) System.out.println("! no extension tab of " + MOD_ID);
        else {
            System.out.println("extension tab: icon " + tab.icon().map(Identifier::toString).orElse("none") + ", order " + tab.order());
            tab.contents().forEach((section, ids) -> System.out.println("  " + section + ": " + ids.size()));
        }
        System.out.println("build-imported listeners: " + PropwashEvents.BUILD_IMPORTED.listeners().size());
    }

    /** A failure: its message, and where it came from when the mod or the host mod threw it (not a bad line). */
    private static void error(RuntimeException e) {
        System.out.println("! " + e);
        for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) System.out.println("!   caused by " + cause);
        StackTraceElement[] trace = e.getStackTrace();
        if (Stream.of(trace).noneMatch(frame -> frame.getClassName().startsWith("de.synetra."))) return;
        for (int i = 0; i < Math.min(6, trace.length); i++) System.out.println("!   at " + trace[i]);
    }
}
