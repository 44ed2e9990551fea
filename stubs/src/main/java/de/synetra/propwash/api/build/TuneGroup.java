// Stand-in for the host mod's TuneGroup (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

/** The groups tune keys fall into; OTHER holds keys that no named group claims. */
public enum TuneGroup {
    RATES, PID, FEEDFORWARD, TPA, FILTERS, THROTTLE, CAMERA, OTHER;

    /** Classifies a tune key by its prefix. */
    public static TuneGroup of(String key) {
        if (key.startsWith("rates.")) return RATES;
        if (key.startsWith("filters.")) return FILTERS;
        if (key.startsWith("camera.")) return CAMERA;
        if (key.startsWith("pid.")) {
            if (key.endsWith(".ff")) return FEEDFORWARD;
            if (key.startsWith("pid.tpa")) return TPA;
            if (key.startsWith("pid.throttle")) return THROTTLE;
            return PID;
        }
        return OTHER;
    }
}
