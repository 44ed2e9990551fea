package de.synetra.justmoreparts.share;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * Die Ebenen eines Sharecodes.
 *
 * <p>Die Bauliste ({@link #PARTS}) ist immer dabei; alles andere ist optional.
 *
 * <p>{@link #bit()} ist die Position im Flags-Feld des Codes.
 */
public enum ShareLayer {

    /** Die Bauliste — Pflicht. */
    PARTS(0),
    /** Die Lackierung. */
    PAINT(1),
    /** Das Tuning. */
    TUNE(2),
    /** Die OSD-Anordnung. */
    OSD(3),
    /** Der Drohnenname. */
    NAME(4);

    /** Was ein normaler Export trägt — ohne OSD. */
    public static final Set<ShareLayer> DEFAULT_EXPORT =
        Collections.unmodifiableSet(EnumSet.of(PARTS, PAINT, TUNE, NAME));

    private final int bit;

    /**
     * bit is the position in the code's flags field. Changing it changes how existing codes are
     * read.
     */
    ShareLayer(int bit) {
        this.bit = bit;
    }

    public int bit() {
        return bit;
    }

    public int mask() {
        // For example, OSD with bit 3 gives mask 8, and all five layers together give 31.
        return 1 << bit;
    }

    /** Kleinbuchstabiger Name für Befehlsargumente und Schlüssel. */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "justmoreparts.share.layer." + key();
    }

    public static Optional<ShareLayer> byBit(int bit) {
        // A bit without a layer gives empty.
        for (ShareLayer layer : values()) if (layer.bit == bit) return Optional.of(layer);
        return Optional.empty();
    }

    /** Aus {@link #key()}-Form; unbekannte Namen ergeben keine Ebene. */
    public static Optional<ShareLayer> byKey(String key) {
        if (key == null) return Optional.empty();
        // The key is trimmed and lowercased, so " Paint " matches PAINT.
        String wanted = key.trim().toLowerCase(Locale.ROOT);
        for (ShareLayer layer : values()) if (layer.key().equals(wanted)) return Optional.of(layer);
        return Optional.empty();
    }
}
