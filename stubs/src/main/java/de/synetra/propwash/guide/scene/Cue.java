// Stand-in for the host mod's guide scene cue (de.synetra.propwash.guide.scene); only what this project calls.
package de.synetra.propwash.guide.scene;

import java.util.List;

/**
 * One timed event of a scene step: its tick within the step, its type (floor, drop, spawn,
 * despawn, camera, callout, attach, arm, throttle, move, turn), the actor or callout id it
 * concerns (empty for world cues) and its arguments in call order.
 */
public record Cue(float at, String type, String target, List<Object> args) {

    public Cue {
        args = List.copyOf(args);
    }

    /** How a spawned actor appears. */
    public enum Appear { INSTANT, POP, FADE }

    /** Where a callout's text sits relative to its anchor. */
    public enum Side { ABOVE, BELOW, LEFT, RIGHT }
}
