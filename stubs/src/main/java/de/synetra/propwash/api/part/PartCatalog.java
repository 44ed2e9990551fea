// Stand-in for the host mod's part registry (PropwashApi.parts()); only what this project calls.
package de.synetra.propwash.api.part;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Registered parts and cell chemistries, read from {@code data/<ns>/propwash/parts/*.json} and
 * {@code data/<ns>/propwash/chemistries/*.json} on the class path.
 */
public final class PartCatalog {
    private final Map<Identifier, PartDefinition> parts = new LinkedHashMap<>();
    private final Map<Identifier, CellChemistry> chemistries = new LinkedHashMap<>();

    /** Loads the parts and chemistries a mod ships; returns how many parts it registered. */
    public synchronized int loadBundled(String modId) {
        CatalogFiles.read("data/" + modId + "/propwash/chemistries").forEach((path, json) -> {
            Identifier id = Identifier.fromNamespaceAndPath(modId, path);
            chemistries.put(id, new CellChemistry(id, number(json, "cell_voltage", id)));
        });
        int count = 0;
        for (var file : CatalogFiles.read("data/" + modId + "/propwash/parts").entrySet()) {
            register(definition(Identifier.fromNamespaceAndPath(modId, file.getKey()), file.getValue()));
            count++;
        }
        return count;
    }

    /** Adds a part; a second part with the same id is refused. */
    public synchronized void register(PartDefinition part) {
        if (parts.putIfAbsent(part.id(), part) != null) {
            throw new IllegalArgumentException("part already registered: " + part.id());
        }
    }

    public synchronized Optional<PartDefinition> get(Identifier id) {
        return Optional.ofNullable(parts.get(id));
    }

    public synchronized Optional<CellChemistry> chemistry(Identifier id) {
        return Optional.ofNullable(chemistries.get(id));
    }

    /** Every registered part, in registration order (read-only). */
    public synchronized Map<Identifier, PartDefinition> all() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(parts));
    }

    /** Every known chemistry (read-only). */
    public synchronized Map<Identifier, CellChemistry> chemistries() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(chemistries));
    }

    private static PartDefinition definition(Identifier id, JsonObject json) {
        JsonElement kindKey = json.get("kind");
        PartKind kind = PartKind.byKey(kindKey == null ? "" : kindKey.getAsString())
                .orElseThrow(() -> new IllegalArgumentException("part " + id + ": unknown kind " + kindKey));
        double mass = number(json, "mass", id);
        return switch (kind) {
            case MOTOR -> new MotorDefinition(id, mass, number(json, "stator_mm", id),
                    number(json, "thrust_g", id), number(json, "current_a", id));
            case STACK -> new PartDefinition(id, kind, mass, (int) number(json, "max_cells", id), 0, 0, Optional.empty());
            case BATTERY -> new PartDefinition(id, kind, mass, 0, (int) number(json, "cells", id),
                    (int) number(json, "capacity_mah", id),
                    Optional.of(Identifier.parse(json.has("chemistry") ? json.get("chemistry").getAsString() : "propwash:lipo")));
            default -> PartDefinition.plain(id, kind, mass);
        };
    }

    private static double number(JsonObject json, String key, Identifier id) {
        JsonElement value = json.get(key);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException(id + ": missing number \"" + key + "\"");
        }
        return value.getAsDouble();
    }
}
