// Stand-in for the host mod's guide scene drone part (de.synetra.propwash.guide.scene); only what this project calls.
package de.synetra.propwash.guide.scene;

/** A part group of a scene drone that an attach cue flies in. */
public enum DronePart {
    FRAME, STACK, MOTORS, PROPS, VIDEO, BATTERY
}
