// Stand-in for the host mod's TextField (de.synetra.propwash.ui.client.widget): the themed EditBox.
package de.synetra.propwash.ui.client.widget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class TextField extends EditBox {

    public TextField(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }
}
