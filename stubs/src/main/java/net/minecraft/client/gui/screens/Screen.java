// Stand-in for the game's Screen (net.minecraft.client.gui.screens): title, size, widgets and focus;
// the host example drives it through the stand-in helpers at the end.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public abstract class Screen {

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private @Nullable AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Lays the screen out for the size: the widgets are dropped and {@link #init()} adds them anew. */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    /** Adds the widgets; called on every layout. */
    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    protected void clearWidgets() {
        setFocused(null);
        children.clear();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    /** The widgets in the order they were added (also the drawing order). */
    public List<AbstractWidget> children() {
        return Collections.unmodifiableList(children);
    }

    protected void setInitialFocus(AbstractWidget widget) {
        setFocused(widget);
    }

    public void setFocused(@Nullable AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public @Nullable AbstractWidget getFocused() {
        return focused;
    }

    public void tick() {
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** Escape: back to no screen. */
    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    /** Told when the screen is replaced or closed. */
    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    }

    /** Draws the widgets. */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(children)) {
            widget.extractRenderState(g, mouseX, mouseY, partialTick);
        }
    }

    // --- stand-in helpers for the host example ---

    /** One frame (background, then the rest) with the mouse off the screen, as recorded draw calls. */
    public GuiGraphicsExtractor extractFrame() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        extractBackground(g, -1, -1, 0f);
        extractRenderState(g, -1, -1, 0f);
        return g;
    }

    /** A mouse click on one of this screen's widgets: it takes the focus and runs when active. */
    public boolean press(AbstractWidget widget) {
        if (!children.contains(widget) || !widget.isActive()) return false;
        setFocused(widget);
        return widget.click();
    }
}
