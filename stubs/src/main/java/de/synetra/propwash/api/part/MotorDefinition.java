// Stand-in for the host mod's MotorDefinition (de.synetra.propwash.api.part); only what this project calls.
package de.synetra.propwash.api.part;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** A motor: stator diameter, thrust and current per motor at full throttle. */
public final class MotorDefinition extends PartDefinition {
    private final double statorDiameterMm;
    private final double thrustGrams;
    private final double currentA;

    public MotorDefinition(Identifier id, double massGrams, double statorDiameterMm, double thrustGrams, double currentA) {
        super(id, PartKind.MOTOR, massGrams, 0, 0, 0, Optional.empty());
        this.statorDiameterMm = statorDiameterMm;
        this.thrustGrams = thrustGrams;
        this.currentA = currentA;
    }

    public double statorDiameterMm() { return statorDiameterMm; }
    public double thrustGrams() { return thrustGrams; }
    public double currentA() { return currentA; }
}
