// Stand-in for the game's AbstractWidget (net.minecraft.client.gui.components): position, size,
// message, tooltip, focus and a press that works only while the widget is active and visible.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public abstract class AbstractWidget {

    public boolean active = true;
    public boolean visible = true;
    private int x;
    private int y;
    private final int width;
    private final int height;
    private Component message;
    private @Nullable Tooltip tooltip;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    public @Nullable Tooltip getTooltip() { return tooltip; }

    public void setTooltip(@Nullable Tooltip tooltip) { this.tooltip = tooltip; }

    public boolean isFocused() { return focused; }

    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isActive() {
        return active && visible;
    }

    /** A click: runs {@link #onPress()} only while active; says whether it ran. */
    public boolean click() {
        if (!isActive()) return false;
        onPress();
        return true;
    }

    /** What a click does; nothing by default. */
    protected void onPress() {
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (visible) extractWidgetRenderState(g, mouseX, mouseY, partialTick);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);
}
