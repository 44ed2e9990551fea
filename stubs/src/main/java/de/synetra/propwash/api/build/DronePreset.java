// Stand-in for the host mod's DronePreset (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

import java.util.Objects;

import net.minecraft.resources.Identifier;

/** A named ready-made drone. */
public record DronePreset(Identifier id, DroneData data) {

    public DronePreset {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(data, "data");
    }

    public static DronePreset of(Identifier id, DroneData data) {
        return new DronePreset(id, data);
    }
}
