// Stand-in for the host mod's FlatButton (de.synetra.propwash.ui.client.widget): a flat themed
// button, optionally showing a selected state, that runs its action when pressed while active.
package de.synetra.propwash.ui.client.widget;

import java.util.function.BooleanSupplier;

import de.synetra.propwash.ui.client.theme.Metrics;
import de.synetra.propwash.ui.client.theme.ThemeDraw;
import de.synetra.propwash.ui.client.theme.ThemeText;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class FlatButton extends AbstractWidget {

    /** TAB: a header tab; NORMAL: a plain button or toggle; PRIMARY: the main action, in the accent colour. */
    public enum Style { TAB, NORMAL, PRIMARY }

    private final Style style;
    private final @Nullable BooleanSupplier selected;
    private final Runnable action;

    public FlatButton(int x, int y, int width, int height, Component message, Style style, Runnable action) {
        this(x, y, width, height, message, style, null, action);
    }

    public FlatButton(int x, int y, int width, int height, Component message, Style style,
            @Nullable BooleanSupplier selected, Runnable action) {
        super(x, y, width, height, message);
        this.style = style;
        this.selected = selected;
        this.action = action;
    }

    public Style style() {
        return style;
    }

    /** Whether the selected-state supplier (if any) says the button is on. */
    public boolean isSelected() {
        return selected != null && selected.getAsBoolean();
    }

    @Override
    protected void onPress() {
        action.run();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        boolean on = isSelected();
        int fill = !active ? 0xFF26272C
                : style == Style.PRIMARY ? 0xFF8A6400
                : on ? 0xFF3F4250 : 0xFF2E3038;
        int x1 = getX() + getWidth();
        int y1 = getY() + getHeight();
        ThemeDraw.framedBox(g, getX(), getY(), x1, y1, fill, on ? ThemeDraw.ACCENT : ThemeDraw.BORDER);
        if (style == Style.TAB && on) g.fill(getX(), y1 - 2, x1, y1, ThemeDraw.ACCENT);
        int color = !active ? 0xFF6A6C74 : on || style == Style.PRIMARY ? 0xFFFFFFFF : 0xFFC8C8C8;
        ThemeText.line(g, Minecraft.getInstance().font, getMessage(), getX() + 2, x1 - 2,
                Metrics.textY(getY(), getHeight()), color, ThemeText.Align.CENTER, true);
    }
}
