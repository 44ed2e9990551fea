// Stand-in for the host mod's ImportLayer (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

/** The parts of a DroneData an import may write. */
public enum ImportLayer { PARTS, PAINT, TUNE, NAME }
