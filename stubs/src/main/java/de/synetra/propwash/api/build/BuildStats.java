// Stand-in for the host mod's BuildStats (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

import java.util.List;

/** Estimated flight figures of a build; warnings as keys. */
public record BuildStats(double massGrams, double thrustToWeight, double hoverFlightTimeMin, double cruiseFlightTimeMin,
                         double mixedFlightTimeMin, double aggressiveFlightTimeMin, double topSpeedKmh,
                         double fullThrottleCurrentA, List<String> warnings) {

    public BuildStats {
        warnings = List.copyOf(warnings);
    }

    public static String warningTranslationKey(String key) {
        return "propwash.api.stats.warning." + key;
    }
}
