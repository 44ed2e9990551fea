package de.synetra.justmoreparts.share.client;

import de.synetra.justmoreparts.share.ShareLayer;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * In-memory client settings for the share tab (thread-safe): which layers to
 * export, which imported layers to apply, and the last-typed import text.
 *
 * <p>The part layer is always exported and the name layer never applied; both
 * are pinned by the toggle and set methods.
 */
public final class ShareSettings {

    /**
     * A copy, so toggling here never changes ShareLayer.DEFAULT_EXPORT.
     */
    private static final EnumSet<ShareLayer> EXPORT = EnumSet.copyOf(ShareLayer.DEFAULT_EXPORT);
    /**
     * Starts without NAME, matching the rule that the name layer is never applied.
     */
    private static final EnumSet<ShareLayer> APPLY = EnumSet.of(
            ShareLayer.PARTS, ShareLayer.PAINT, ShareLayer.TUNE);
    private static String lastInput = "";

    private ShareSettings() {
    }

    public static synchronized Set<ShareLayer> exportLayers() {
        // Each call returns a fresh snapshot. Later toggles do not show in it, and callers cannot
        // modify it.
        return Collections.unmodifiableSet(EnumSet.copyOf(EXPORT));
    }

    public static synchronized boolean exports(ShareLayer layer) {
        return EXPORT.contains(layer);
    }

    public static synchronized void toggleExport(ShareLayer layer) {
        // PARTS is never toggled off.
        if (layer == ShareLayer.PARTS) {
            return;
        }
        // remove returns false when the layer was absent, so this adds it: a true toggle.
        if (!EXPORT.remove(layer)) {
            EXPORT.add(layer);
        }
    }

    public static synchronized void setExport(Set<ShareLayer> layers) {
        EXPORT.clear();
        EXPORT.addAll(layers);
        // Re-added after the copy, so PARTS stays exported even if the caller left it out.
        EXPORT.add(ShareLayer.PARTS);
    }

    public static synchronized Set<ShareLayer> applyLayers() {
        return Collections.unmodifiableSet(EnumSet.copyOf(APPLY));
    }

    public static synchronized boolean applies(ShareLayer layer) {
        return APPLY.contains(layer);
    }

    public static synchronized void toggleApply(ShareLayer layer) {
        if (layer == ShareLayer.NAME) {
            return;
        }
        if (!APPLY.remove(layer)) {
            APPLY.add(layer);
        }
    }

    public static synchronized void setApply(Set<ShareLayer> layers) {
        APPLY.clear();
        APPLY.addAll(layers);
        // Dropped after the copy, so NAME is never applied even if the caller included it.
        APPLY.remove(ShareLayer.NAME);
    }

    public static synchronized String lastInput() {
        return lastInput;
    }

    public static synchronized void lastInput(String text) {
        // Null is stored as an empty string, so lastInput() never returns null.
        lastInput = text == null ? "" : text;
    }
}
