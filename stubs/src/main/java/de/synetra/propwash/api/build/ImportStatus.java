// Stand-in for the host mod's ImportStatus (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

import java.util.Locale;

/** How an import ended. */
public enum ImportStatus {
    APPLIED, UNCHANGED, BUSY, NO_DRONE, NOT_ALLOWED, MISSING_PARTS, MISSING_DYES;

    /** APPLIED and UNCHANGED: the target now holds what was asked for. */
    public boolean success() {
        return this == APPLIED || this == UNCHANGED;
    }

    public String translationKey() {
        return "propwash.api.import." + name().toLowerCase(Locale.ROOT);
    }
}
