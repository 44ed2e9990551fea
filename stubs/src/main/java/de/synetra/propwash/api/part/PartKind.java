// Stand-in for the host mod's PartKind (de.synetra.propwash.api.part); only what this project calls.
package de.synetra.propwash.api.part;

import java.util.Locale;
import java.util.Optional;

/** The kinds of drone parts; motors and props fill four slots, the rest one. */
public enum PartKind {
    FRAME, STACK, MOTOR, PROP, VIDEO, BATTERY, ACCESSORY;

    /** The lower-case key used in part JSON and translation keys. */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** How many slots of this kind a build has. */
    public int slotCount() {
        return this == MOTOR || this == PROP ? 4 : 1;
    }

    /** The kind with this key, if any. */
    public static Optional<PartKind> byKey(String key) {
        for (PartKind kind : values()) {
            if (kind.key().equals(key)) {
                return Optional.of(kind);
            }
        }
        return Optional.empty();
    }
}
