// Stand-in for the host mod's BuildSpec (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

import de.synetra.propwash.api.part.AccessorySlot;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** The parts of a drone: one id per main slot (motor and prop stand for all four) plus accessories. */
public record BuildSpec(Identifier frame, Identifier stack, Identifier motor, Identifier prop,
                        Identifier video, Identifier battery, Map<AccessorySlot, Identifier> accessories) {

    public BuildSpec {
        Objects.requireNonNull(frame, "frame");
        Objects.requireNonNull(stack, "stack");
        Objects.requireNonNull(motor, "motor");
        Objects.requireNonNull(prop, "prop");
        Objects.requireNonNull(video, "video");
        Objects.requireNonNull(battery, "battery");
        EnumMap<AccessorySlot, Identifier> copy = new EnumMap<>(AccessorySlot.class);
        if (accessories != null) {
            accessories.forEach((slot, id) -> copy.put(Objects.requireNonNull(slot), Objects.requireNonNull(id)));
        }
        accessories = Collections.unmodifiableMap(copy);
    }

    /** A build without accessories. */
    public static BuildSpec of(Identifier frame, Identifier stack, Identifier motor, Identifier prop,
                               Identifier video, Identifier battery) {
        return new BuildSpec(frame, stack, motor, prop, video, battery, Map.of());
    }

    public Optional<Identifier> accessory(AccessorySlot slot) {
        return Optional.ofNullable(accessories.get(slot));
    }
}
