// Stand-in for the game's HoverEvent (net.minecraft.network.chat); only what this project calls.
package net.minecraft.network.chat;

/** What hovering over a chat text shows. */
public sealed interface HoverEvent {

    /** Shows a text. */
    record ShowText(Component value) implements HoverEvent {
    }
}
