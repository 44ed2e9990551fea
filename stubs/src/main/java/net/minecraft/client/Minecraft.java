// Stand-in for the game's client (net.minecraft.client.Minecraft): the player, the open screen,
// the clipboard and the language; nothing is drawn or ticked on its own.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public class Minecraft {

    /** The GUI size every screen is laid out for. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private static @Nullable Minecraft instance;

    public @Nullable Player player;
    /** The open screen, or null. Change it through {@code gui.setScreen}. */
    public @Nullable Screen screen;
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Font font = new Font();
    private final LanguageManager languageManager;

    private Minecraft(Player player) {
        this.player = player;
        this.languageManager = new LanguageManager(this);
    }

    /** The client, or null until {@link #start} made one. */
    public static @Nullable Minecraft getInstance() {
        return instance;
    }

    /** Stand-in helper: creates the client for the player (replacing an earlier one). */
    public static Minecraft start(Player player) {
        instance = new Minecraft(player);
        return instance;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /** Stand-in helper: one client tick, which ticks the open screen. */
    public void tick() {
        if (screen != null) screen.tick();
    }

    /** Closes the open screen (removed) and lays out the next one. */
    public void setScreen(@Nullable Screen next) {
        Screen old = screen;
        if (old != null) old.removed();
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
