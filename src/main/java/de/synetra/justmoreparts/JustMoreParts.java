package de.synetra.justmoreparts;

import de.synetra.justmoreparts.core.DevHooks;
import de.synetra.justmoreparts.core.JmpLoot;
import de.synetra.justmoreparts.core.JmpTab;
import de.synetra.justmoreparts.platform.Services;
import de.synetra.justmoreparts.power.PowerModule;
import de.synetra.justmoreparts.preset.PresetModule;
import de.synetra.justmoreparts.share.ShareModule;
import de.synetra.justmoreparts.video.VideoModule;
import de.synetra.propwash.api.PropwashApi;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Einstieg und Ressourcen-Helfer für Just More Parts.
 *
 * Das Mod liest seine Teile aus {@code data/justmoreparts/propwash/parts/} in
 * Propwashs Teile-Registry und meldet dazu Items, Truhen-Einspeisungen,
 * Presets, Tab und Sharing an.
 */
public final class JustMoreParts {

    /**
     * Namespace for id() and the key passed to the Propwash API calls in init().
     */
    public static final String MOD_ID = "justmoreparts";
    /** Anzeigename, zugleich Name des Loggers. */
    public static final String MOD_NAME = "Propwash: Just More Parts";
    public static final String PROPWASH_ID = "propwash";

    /** Die Propwash-API-Version, die diese Version verlangt. */
    public static final String REQUIRED_API = "1.4";

    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);

    /** Teile, die {@link #init()} aus dem JSON-Katalog anmeldete; -1 vor dem ersten Aufruf. */
    private static int bundledParts = -1;

    /** Teil-Items, die {@link #init()} anmeldete. */
    private static int items = -1;

    /** Truhen-Einspeisungen, die {@link #init()} anmeldete. */
    private static int loot = -1;

    private JustMoreParts() {
    }

    /**
     * Verdrahtet JMP gegen Propwash. Nur der erste Aufruf wirkt.
     */
    public static synchronized void init() {
        // bundledParts doubles as the done flag. A call that throws before loadBundled returns
        // leaves it at -1, so the next call starts over.
        if (bundledParts >= 0) {
            // Schon initialisiert.
            return;
        }
        // Vor allem anderen: die passende Propwash-API-Version verlangen.
        PropwashApi.requireVersion(MOD_ID, REQUIRED_API);
        // Die mitgelieferten Teile in die Registry laden.
        bundledParts = PropwashApi.parts().loadBundled(MOD_ID);
        // The remaining steps run after loadBundled; the item registration below makes one item
        // per loaded part.
        PowerModule.init();
        VideoModule.init();
        loot = JmpLoot.register();
        // Jedem Teil ein Item.
        items = PropwashApi.partItems().registerItems(MOD_ID);
        PresetModule.init();
        JmpTab.init();
        ShareModule.init();
        DevHooks.common();
        LOG.info("{} geladen ({}): {} Teile aus JSON, {} Teil-Items, {} Truhen-Einspeisungen, Propwash-API {}",
                MOD_NAME, Services.PLATFORM.name(), bundledParts, items, loot, PropwashApi.VERSION);
    }

    /**
     * These three return -1 until init() has run the step that sets them.
     */
    public static int bundledParts() {
        return bundledParts;
    }

    public static int items() {
        return items;
    }

    public static int loot() {
        return loot;
    }

    /**
     * Example: id("carbon") gives justmoreparts:carbon.
     */
    public static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * The same in Propwash's namespace: propwash("x") gives propwash:x.
     */
    public static Identifier propwash(final String path) {
        return Identifier.fromNamespaceAndPath(PROPWASH_ID, path);
    }
}
