// Stand-in for the game's ChatFormatting (net.minecraft); the chat colours and styles in use.
package net.minecraft;

import org.jspecify.annotations.Nullable;

/** Chat colours (with their RGB) and text styles. */
public enum ChatFormatting {
    GOLD(0xFFAA00), GRAY(0xAAAAAA), GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555), YELLOW(0xFFFF55),
    ITALIC(null);

    private final @Nullable Integer color;

    ChatFormatting(@Nullable Integer color) {
        this.color = color;
    }

    /** The RGB colour, or null for the style entries. */
    public @Nullable Integer getColor() {
        return color;
    }
}
