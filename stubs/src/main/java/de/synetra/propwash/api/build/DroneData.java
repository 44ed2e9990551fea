// Stand-in for the host mod's DroneData (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

import java.util.Objects;
import java.util.Optional;

/** What a drone item carries: its build, paint, tune and an optional name. */
public record DroneData(BuildSpec build, PaintSpec paint, TuneSpec tune, Optional<String> name) {

    public DroneData {
        Objects.requireNonNull(build, "build");
        paint = Objects.requireNonNullElse(paint, PaintSpec.DEFAULT);
        tune = Objects.requireNonNullElse(tune, TuneSpec.EMPTY);
        name = Objects.requireNonNullElse(name, Optional.empty());
    }
}
