// Stand-in for the host mod's ImportRequest (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/** An import: the data, which layers of it to write, which tune groups, and the target. */
public record ImportRequest(DroneData data, Set<ImportLayer> layers, Set<TuneGroup> tuneGroups, ImportTarget target) {

    public ImportRequest {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(target, "target");
        layers = Collections.unmodifiableSet(copy(layers, ImportLayer.class));
        tuneGroups = Collections.unmodifiableSet(copy(tuneGroups, TuneGroup.class));
    }

    /** Only the paint of {@code data}, onto the held drone. */
    public static ImportRequest paintOnHeldDrone(DroneData data) {
        return new ImportRequest(data, EnumSet.of(ImportLayer.PAINT), Set.of(), ImportTarget.HELD_DRONE);
    }

    private static <E extends Enum<E>> EnumSet<E> copy(Collection<E> values, Class<E> type) {
        EnumSet<E> out = EnumSet.noneOf(type);
        if (values != null) out.addAll(values);
        return out;
    }
}
