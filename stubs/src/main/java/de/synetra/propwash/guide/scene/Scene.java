// Stand-in for the host mod's guide scene (de.synetra.propwash.guide.scene); only what this project calls.
package de.synetra.propwash.guide.scene;

import java.util.List;

/** A built flight-school scene: plain data, playing it is the host's. */
public record Scene(String id, String icon, List<String> items, float view, Camera camera, List<Step> steps) {

    public Scene {
        items = List.copyOf(items);
        steps = List.copyOf(steps);
    }

    /** The camera a scene opens with. */
    public record Camera(ScenePos target, float yaw, float pitch, float zoom) {}

    /** A step with its length in ticks and its cues, ordered by time. */
    public record Step(String name, float length, List<Cue> cues) {
        public Step {
            cues = List.copyOf(cues);
        }
    }
}
