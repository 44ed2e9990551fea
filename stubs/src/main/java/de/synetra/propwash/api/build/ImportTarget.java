// Stand-in for the host mod's ImportTarget (de.synetra.propwash.api.build); only what this project calls.
package de.synetra.propwash.api.build;

/** Where an import goes. */
public enum ImportTarget { HELD_DRONE, WORKBENCH }
