package de.synetra.justmoreparts.share;

import java.util.Arrays;

import net.minecraft.network.chat.Component;

/**
 * Ungültiger Wert beim Teilen, mit übersetzbarem {@link #key()} und Argumenten;
 * {@link #reason(RuntimeException)} macht daraus den Chat-Text.
 */
public final class ShareException extends IllegalArgumentException {

    /** Rückfall für Fehler ohne eigenen Schlüssel. */
    public static final String REJECTED = "justmoreparts.share.error.rejected";

    private final String key;
    private final Object[] args;

    /**
     * The arguments are cloned, so later changes to the caller's array do not alter the reason.
     */
    ShareException(String key, Object... args) {
        // The message joins the key and arguments for logs. There is no cause.
        super(key + " " + Arrays.toString(args), null);
        this.key = key;
        this.args = args.clone();
    }

    /** Übersetzungsschlüssel des Grundes. */
    public String key() {
        return key;
    }

    /** Argumente des Grundes. */
    public Object[] args() {
        // This returns a copy, so the stored arguments stay unchanged.
        return args.clone();
    }

    /** Der Grund, übersetzbar. */
    public Component reason() {
        return Component.translatable(key, args);
    }

    /** Der Grund aus fremder Hand — ohne eigenen Schlüssel: der Rückfall. */
    public static Component reason(RuntimeException e) {
        // Any other RuntimeException gets the generic key, and its own message is not shown.
        return e instanceof ShareException share ? share.reason()
            : Component.translatable(REJECTED);
    }
}
