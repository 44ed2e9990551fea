/*
 * Registers each JmpPresets entry with Propwash once. registered counts the presets handed over
 * and also guards against repeat calls.
 */
package de.synetra.justmoreparts.preset;

import de.synetra.propwash.api.PropwashApi;

/** Preset-Modul: registriert alle Presets aus {@link JmpPresets} einmalig bei Propwash. */
public final class PresetModule {

    private static int registered;

    private PresetModule() {}

    public static synchronized void init() {
        // Together with synchronized, this keeps two early calls from registering the list twice.
        if (registered > 0) {
            return;
        }
        for (JmpPresets.Entry entry : JmpPresets.ALL) {
            PropwashApi.builds().registerPreset(entry.preset());
            registered++;
        }
    }

    public static int registered() {
        return registered;
    }
}
