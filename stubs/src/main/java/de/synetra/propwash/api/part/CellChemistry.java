// Stand-in for the host mod's cell chemistry entry (de.synetra.propwash.api.part); only what this project calls.
package de.synetra.propwash.api.part;

import net.minecraft.resources.Identifier;

/** A battery cell chemistry with its nominal cell voltage. */
public record CellChemistry(Identifier id, double cellVoltage) {
}
