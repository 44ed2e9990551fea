// Stand-in for the game's in-game GUI (net.minecraft.client.gui.Gui): only switching screens.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public class Gui {

    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Opens the screen (null closes the open one); the old screen is told it was removed. */
    public void setScreen(@Nullable Screen screen) {
        minecraft.setScreen(screen);
    }
}
