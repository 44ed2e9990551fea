// Stand-in for the host mod's guide scene builder (de.synetra.propwash.guide.scene); only what this project calls.
package de.synetra.propwash.guide.scene;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/** Builds a {@link Scene}: header values, then steps filled with timed cues. */
public final class SceneBuilder {

    private final String id;
    private String icon = "";
    private final List<String> items = new ArrayList<>();
    private float view = 4;
    private Scene.Camera camera = new Scene.Camera(new ScenePos(0, 0, 0), 0, 30, 1);
    private final List<Scene.Step> steps = new ArrayList<>();

    private SceneBuilder(String id) {
        this.id = id;
    }

    public static SceneBuilder scene(String id) {
        if (id == null || id.indexOf(':') < 1) throw new IllegalArgumentException("scene id needs a namespace: " + id);
        return new SceneBuilder(id);
    }

    public SceneBuilder icon(String item) { icon = item; return this; }

    public SceneBuilder items(String... ids) { items.addAll(List.of(ids)); return this; }

    public SceneBuilder view(float radius) { view = radius; return this; }

    public SceneBuilder camera(ScenePos target, float yaw, float pitch, float zoom) {
        camera = new Scene.Camera(target, yaw, pitch, zoom);
        return this;
    }

    public SceneBuilder step(String name, float length, Consumer<StepBuilder> cues) {
        if (length <= 0) throw new IllegalArgumentException("step " + name + " needs a positive length");
        if (steps.stream().anyMatch(s -> s.name().equals(name))) {
            throw new IllegalArgumentException("step " + name + " twice in " + id);
        }
        StepBuilder builder = new StepBuilder(name, length);
        cues.accept(builder);
        List<Cue> sorted = new ArrayList<>(builder.cues);
        sorted.sort(Comparator.comparingDouble(Cue::at)); // stable: same tick keeps call order
        steps.add(new Scene.Step(name, length, sorted));
        return this;
    }

    /** The scene; refuses one without steps or whose cues name an actor not spawned before. */
    public Scene build() {
        if (steps.isEmpty()) throw new IllegalArgumentException("scene " + id + " has no steps");
        Set<String> actors = new HashSet<>();
        for (Scene.Step step : steps) {
            for (Cue cue : step.cues()) {
                String actor = switch (cue.type()) {
                    case "callout" -> ((Anchor) cue.args().getFirst()).actor();
                    case "floor", "drop", "camera", "spawn" -> null;
                    default -> cue.target();
                };
                if (actor != null && !actors.contains(actor)) {
                    throw new IllegalArgumentException("scene " + id + ", step " + step.name()
                            + ": " + cue.type() + " at " + cue.at() + " names unknown actor " + actor);
                }
                if (cue.type().equals("spawn")) actors.add(cue.target());
                if (cue.type().equals("despawn")) actors.remove(cue.target());
            }
        }
        return new Scene(id, icon, items, view, camera, steps);
    }

    /** Adds cues to one step; {@link #at} sets the tick of the cues that follow. */
    public static final class StepBuilder {
        private final String name;
        private final float length;
        private final List<Cue> cues = new ArrayList<>();
        private float at;

        private StepBuilder(String name, float length) {
            this.name = name;
            this.length = length;
        }

        public StepBuilder at(float tick) {
            if (tick < 0 || tick > length) {
                throw new IllegalArgumentException("tick " + tick + " outside step " + name + " (0.." + length + ")");
            }
            at = tick;
            return this;
        }

        private StepBuilder cue(String type, String target, Object... args) {
            cues.add(new Cue(at, type, target, List.of(args)));
            return this;
        }

        public StepBuilder floor(int x0, int z0, int x1, int z1, int y, BlockSpec block, float wave, float duration) {
            return cue("floor", "", x0, z0, x1, z1, y, block, wave, duration);
        }

        public StepBuilder drop(int x, int y, int z, BlockSpec block, float duration) {
            return cue("drop", "", x, y, z, block, duration);
        }

        public StepBuilder spawn(String actor, ActorSpec spec, ScenePos pos, float yaw, Cue.Appear appear, float duration) {
            return cue("spawn", actor, spec, pos, yaw, appear, duration);
        }

        public StepBuilder despawn(String actor, float duration) {
            return cue("despawn", actor, duration);
        }

        public StepBuilder camera(ScenePos target, float yaw, float pitch, float zoom, float duration) {
            return cue("camera", "", target, yaw, pitch, zoom, duration);
        }

        public StepBuilder callout(String id, Anchor anchor, Cue.Side side, float hold) {
            return cue("callout", id, anchor, side, hold);
        }

        public StepBuilder attach(String actor, DronePart part, ScenePos from, float duration, float stagger) {
            return cue("attach", actor, part, from, duration, stagger);
        }

        public StepBuilder arm(String actor, boolean armed) {
            return cue("arm", actor, armed);
        }

        public StepBuilder throttle(String actor, float value, float duration) {
            return cue("throttle", actor, value, duration);
        }

        public StepBuilder move(String actor, float duration, Ease ease, ScenePos to) {
            return cue("move", actor, duration, ease, to);
        }

        public StepBuilder turn(String actor, float yaw, float pitch, float roll, float duration, Ease ease) {
            return cue("turn", actor, yaw, pitch, roll, duration, ease);
        }

        public StepBuilder turn(String actor, float yaw, float pitch, float roll, float duration) {
            return turn(actor, yaw, pitch, roll, duration, Ease.LINEAR);
        }
    }
}
