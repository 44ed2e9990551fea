/*
 * Maps a motor's stator diameter to a loot rarity: 40 mm or more is rare, 30 mm up to below 40 mm
 * is uncommon, and anything smaller is common.
 */
package de.synetra.justmoreparts.motor;

import de.synetra.propwash.api.part.MotorDefinition;

import net.minecraft.world.item.Rarity;

/** Motor-Modul: Beuteklassen der Motoren. */
public final class MotorModule {

    /** Stator-Grenzen für die Beuteklassen. */
    public static final double UNCOMMON_STATOR_MM = 30.0;
    public static final double RARE_STATOR_MM = 40.0;

    private MotorModule() {}

    /** Beuteklasse am Stator-Durchmesser. */
    public static Rarity rarity(MotorDefinition motor) {
        // Checked first because a 40 mm stator would also pass the 30 mm test; 35.0 falls through
        // to uncommon.
        if (motor.statorDiameterMm() >= RARE_STATOR_MM) {
            return Rarity.RARE;
        }
        if (motor.statorDiameterMm() >= UNCOMMON_STATOR_MM) {
            return Rarity.UNCOMMON;
        }
        return Rarity.COMMON;
    }
}
