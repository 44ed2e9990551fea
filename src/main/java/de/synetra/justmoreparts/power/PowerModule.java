/*
 * Holds the mod's own semi-solid cell chemistry id and a fixed rarity table for battery and stack
 * item paths. init only checks that Propwash knows that chemistry.
 */
package de.synetra.justmoreparts.power;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.propwash.api.PropwashApi;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Rarity;

/** Akku-Modul: Zellchemie-Prüfung und Seltenheiten der Akkus/Stacks. */
public final class PowerModule {

    /** Eigene Semi-Solid-Zellchemie. */
    public static final Identifier SEMI_SOLID = JustMoreParts.id("lihv_ss");

    /**
     * Keyed by bare item path, for example b6s_3000_ss maps to RARE; unlisted paths have no entry,
     * so callers pick their own default.
     */
    private static final Map<String, Rarity> RARITIES = new LinkedHashMap<>();

    static {
        for (String uncommon : new String[]{
                "b6s_5000", "b6s_8400_lion", "b8s_2200", "b8s_4500_lion", "b8s_5000",
                "stack_30_8s_65a", "stack_30_8s_100a"}) {
            RARITIES.put(uncommon, Rarity.UNCOMMON);
        }
        RARITIES.put("b6s_3000_ss", Rarity.RARE);
        RARITIES.put("b8s_5000_ss", Rarity.RARE);
    }

    private PowerModule() {}

    public static void init() {
        // Fehlende Chemie nur laut melden, nicht abbrechen.
        if (PropwashApi.parts().chemistry(SEMI_SOLID).isEmpty()) {
            // An empty lookup of SEMI_SOLID through PropwashApi is the only condition that
            // triggers this log line.
            JustMoreParts.LOG.error("Zellchemie {} fehlt: Semi-Solid-Akkus können nicht laden", SEMI_SOLID);
        }
    }

    /** Festgelegte Seltenheiten je Pfad. */
    public static Map<String, Rarity> rarities() {
        // Map.copyOf returns an unmodifiable map with unspecified iteration order, so the
        // LinkedHashMap order does not reach callers.
        return Map.copyOf(RARITIES);
    }
}
