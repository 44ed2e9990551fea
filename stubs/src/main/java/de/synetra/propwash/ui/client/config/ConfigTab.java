// Stand-in for the host mod's ConfigTab (de.synetra.propwash.ui.client.config): one tab of the host's
// config screen, laid out by the host (see ConfigScreen) into the area x, y, width, height.
package de.synetra.propwash.ui.client.config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public abstract class ConfigTab {

    /** Where the tab's settings are kept; MIXED shows the tab's own footer note. */
    public enum Storage { CLIENT, SERVER, MIXED }

    /** What the config screen gives a tab. */
    public interface Host {
        Font font();

        /** Adds a widget to the screen (for this layout); returns it. */
        <T extends AbstractWidget> T addWidget(T widget);

        Screen screen();

        Minecraft minecraft();

        /** Lays the tab out again: its widgets are dropped and {@link #build()} runs anew. */
        void rebuild();
    }

    /** Null until the tab is first laid out. */
    protected @Nullable Host host;
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    public abstract String id();

    public abstract Component title();

    /** Tabs are shown by ascending order. */
    public int order() {
        return 0;
    }

    public Storage storage() {
        return Storage.CLIENT;
    }

    /** The translation key of the footer note for {@link Storage#MIXED}. */
    public String mixedStorageKey() {
        return "";
    }

    /** Whether the tab has settings the host can reset to defaults. */
    public boolean hasDefaults() {
        return true;
    }

    /** Adds the widgets for the current area through the host. */
    protected abstract void build();

    public void tick() {
    }

    /** Draws the tab (the widgets are drawn by the screen). */
    public abstract void extract(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** The screen closes without saving. */
    public void discard() {
    }

    /** The screen closes, saving. */
    public void save() {
    }

    /** The lowest row the host shows of this tab. */
    protected int clipBottom() {
        return y + height;
    }

    /** Host side: places the tab and builds it. */
    void layout(Host host, int x, int y, int width, int height) {
        this.host = host;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        build();
    }
}
