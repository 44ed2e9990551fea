// Stand-in for the host mod's server API entry (de.synetra.propwash.api.PropwashApi); only what this project calls.
package de.synetra.propwash.api;

import de.synetra.propwash.api.build.Builds;
import de.synetra.propwash.api.part.PartCatalog;
import de.synetra.propwash.api.registry.ExtensionTab;
import de.synetra.propwash.api.registry.LootInjections;
import de.synetra.propwash.api.registry.PartItems;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's server side, kept in memory. The host's own catalog (namespace propwash) and its part
 * items are loaded on the first use of {@link #parts()} or {@link #partItems()}.
 */
public final class PropwashApi {
    /** The API version this stand-in offers. */
    public static final String VERSION = "1.6.0";

    private static final PartCatalog PARTS = new PartCatalog();
    private static final PartItems PART_ITEMS = new PartItems(PARTS);
    private static final LootInjections LOOT = new LootInjections();
    private static final Builds BUILDS = new Builds(PARTS);
    private static final Map<String, ExtensionTab> TABS = new LinkedHashMap<>();
    private static final Map<String, String> REQUIRED = new LinkedHashMap<>();
    private static boolean hostLoaded;

    private PropwashApi() {}

    /** Throws when {@code modId} needs a newer API than {@link #VERSION}. */
    public static synchronized void requireVersion(String modId, String version) {
        if (compare(version, VERSION) > 0) {
            throw new IllegalStateException(modId + " needs Propwash API " + version + ", this is " + VERSION);
        }
        REQUIRED.put(modId, version);
    }

    public static PartCatalog parts() {
        loadHost();
        return PARTS;
    }

    public static PartItems partItems() {
        loadHost();
        return PART_ITEMS;
    }

    public static LootInjections loot() {
        return LOOT;
    }

    public static Builds builds() {
        loadHost();
        return BUILDS;
    }

    /** The creative tab of {@code modId}, made on first request. */
    public static synchronized ExtensionTab extensionTab(String modId) {
        return TABS.computeIfAbsent(modId, ExtensionTab::new);
    }

    /** Every extension tab by mod id (read-only). */
    public static synchronized Map<String, ExtensionTab> extensionTabs() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(TABS));
    }

    /** The API versions mods asked for, by mod id (read-only). */
    public static synchronized Map<String, String> requiredVersions() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(REQUIRED));
    }

    private static synchronized void loadHost() {
        if (!hostLoaded) {
            hostLoaded = true;
            PARTS.loadBundled("propwash");
            PART_ITEMS.registerItems("propwash");
        }
    }

    /** Compares dotted versions number by number; missing numbers count as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
                    i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }
}
