// Stand-in for the game's LanguageManager (net.minecraft.client.resources.language): the selected language.
package net.minecraft.client.resources.language;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/** In-process the client player is the server's player, so the language is the one it sent. */
public class LanguageManager {

    private final Minecraft minecraft;

    public LanguageManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The language code, e.g. {@code en_us} or {@code de_de}. */
    public String getSelected() {
        return minecraft.player instanceof ServerPlayer player ? player.clientInformation().language() : "en_us";
    }
}
