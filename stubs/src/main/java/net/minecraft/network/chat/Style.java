// Stand-in for the game's Style (net.minecraft.network.chat); only what this project calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jspecify.annotations.Nullable;

/** Immutable text style: colour (RGB), italic/underlined, click and hover events. */
public record Style(@Nullable Integer color, boolean italic, boolean underlined,
        @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {

    public static final Style EMPTY = new Style(null, false, false, null, null);

    /**
     * This stub keeps the colour as a plain RGB Integer, while the game's Style holds a TextColor.
     */
    public @Nullable Integer getColor() {
        return color;
    }

    public Style withColor(@Nullable ChatFormatting formatting) {
        return withColor(formatting == null ? null : formatting.getColor());
    }

    public Style withColor(@Nullable Integer rgb) {
        return new Style(rgb, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withItalic(boolean value) {
        return new Style(color, value, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean value) {
        return new Style(color, italic, value, clickEvent, hoverEvent);
    }

    public Style withClickEvent(@Nullable ClickEvent event) {
        return new Style(color, italic, underlined, event, hoverEvent);
    }

    public Style withHoverEvent(@Nullable HoverEvent event) {
        return new Style(color, italic, underlined, clickEvent, event);
    }

    /** Applies a colour or the italic flag. */
    public Style applyFormat(ChatFormatting formatting) {
        // Only ITALIC sets a flag here; any other formatting goes to withColor, unlike the game,
        // which also sets bold, underline and similar flags.
        return formatting == ChatFormatting.ITALIC ? withItalic(true) : withColor(formatting);
    }
}
