// Stand-in for the host mod's ImportResult (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.Identifier;

/** The outcome of an import: its status, the part ids that were lacking, the dyes that were lacking by dye name. */
public record ImportResult(ImportStatus status, List<Identifier> missingParts, Map<String, Integer> missingDyes) {

    public ImportResult {
        Objects.requireNonNull(status, "status");
        missingParts = List.copyOf(Objects.requireNonNullElse(missingParts, List.of()));
        missingDyes = Collections.unmodifiableMap(new LinkedHashMap<>(Objects.requireNonNullElse(missingDyes, Map.of())));
    }

    public static ImportResult of(ImportStatus status) {
        return new ImportResult(status, List.of(), Map.of());
    }
}
