// Stand-in for the host mod's TuneSpec (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/** Flight-controller values by key, kept sorted by key. */
public record TuneSpec(Map<String, Float> values) {

    public static final TuneSpec EMPTY = new TuneSpec(Map.of());

    public TuneSpec {
        TreeMap<String, Float> copy = new TreeMap<>();
        if (values != null) {
            values.forEach((key, value) -> copy.put(Objects.requireNonNull(key), Objects.requireNonNull(value)));
        }
        values = Collections.unmodifiableSortedMap(copy);
    }

    /** Only the keys whose group is in {@code groups}. */
    public TuneSpec only(Collection<TuneGroup> groups) {
        TreeMap<String, Float> kept = new TreeMap<>();
        values.forEach((key, value) -> {
            if (groups.contains(TuneGroup.of(key))) kept.put(key, value);
        });
        return new TuneSpec(kept);
    }
}
