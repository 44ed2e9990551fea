// Stand-in for the host mod's guide scene actors (de.synetra.propwash.guide.scene); only what this project calls.
package de.synetra.propwash.guide.scene;

import de.synetra.propwash.api.build.BuildSpec;

/** What a spawn cue puts into the scene. */
public sealed interface ActorSpec {

    /** A drone of the given build; {@code assembled} false starts it as an empty frame for attach cues. */
    record Drone(BuildSpec build, boolean assembled, float scale) implements ActorSpec {}

    /** A floating item; {@code spin} turns it slowly. */
    record Item(String item, float scale, boolean spin) implements ActorSpec {}

    /** A pilot wearing {@code head} and holding {@code hand} (item ids). */
    record Pilot(String head, String hand) implements ActorSpec {}
}
