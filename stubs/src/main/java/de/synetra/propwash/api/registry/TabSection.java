// Stand-in for the host mod's TabSection (de.synetra.propwash.api.registry); only what this project calls.
package de.synetra.propwash.api.registry;

/** The sections of a creative tab. */
public enum TabSection { PRESETS, FRAMES, MOTORS, PROPS, STACKS, BATTERIES, VIDEO }
