// Stand-in for the host mod's AccessorySlot (de.synetra.propwash.api.part); only what this project calls.
package de.synetra.propwash.api.part;

import java.util.Locale;

/** Where an accessory is mounted on the frame. */
public enum AccessorySlot {
    TOP, BOTTOM, FRONT;

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}
