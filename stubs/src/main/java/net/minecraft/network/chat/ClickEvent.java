// Stand-in for the game's ClickEvent (net.minecraft.network.chat); only what this project calls.
package net.minecraft.network.chat;

/** What a click on a chat text does. */
public sealed interface ClickEvent {

    /** Copies {@code value} to the clipboard. */
    record CopyToClipboard(String value) implements ClickEvent {
    }
}
