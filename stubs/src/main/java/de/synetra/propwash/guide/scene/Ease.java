// Stand-in for the host mod's guide scene easing (de.synetra.propwash.guide.scene); only what this project calls.
package de.synetra.propwash.guide.scene;

/** How a timed motion runs between its start and end. */
public enum Ease {
    LINEAR, IN, OUT, IN_OUT
}
