package de.synetra.justmoreparts.share;

import java.util.Locale;

/** Ergebnis des Lesens eines Sharecodes. */
public enum ShareStatus {
    /** Code vollständig geprüft und gelesen. */
    OK,
    /** Kein Code eingetragen. */
    EMPTY,
    /** Unbekanntes Präfix. */
    INVALID_PREFIX,
    /** Ein ungültiges Zeichen im Code. */
    BAD_CHARACTER,
    /** Der Code ist zu lang. */
    TOO_LONG,
    /** Der Code ist kürzer, als er sein müsste. */
    TRUNCATED,
    /** Prüfsumme stimmt nicht. */
    CHECKSUM,
    /** Nicht unterstützte Formatversion. */
    UNSUPPORTED_VERSION,
    /** Inhalt zu groß. */
    TOO_LARGE,
    /** Nicht lesbar. */
    CORRUPT;

    /** Ob ein Ergebnis vorliegt. */
    public boolean ok() {
        // Only OK means content is present, matching the ShareDecoded rule.
        return this == OK;
    }

    /** Kleinbuchstabiger Name für Schlüssel. */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        // The key derives from the constant name, e.g. TOO_LONG gives
        // justmoreparts.share.status.too_long. Renaming a constant changes its key.
        return "justmoreparts.share.status." + key();
    }
}
