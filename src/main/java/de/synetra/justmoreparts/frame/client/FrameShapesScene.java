/*
 * Builds a Propwash flight-school scene that lines up five drones differing only in frame, visits
 * four of them one by one, and ends back at an overview. actors() fixes names, frames and slots,
 * build() gives every drone the same parts, and create() scripts the steps, with tags, fly and
 * trick adding timed cues inside a step. Later steps address drones by the names spawned in the
 * lineup step, so that step must stay first.
 */
package de.synetra.justmoreparts.frame.client;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.propwash.api.build.BuildSpec;
import de.synetra.propwash.api.client.PropwashClientApi;
import de.synetra.propwash.guide.scene.ActorSpec;
import de.synetra.propwash.guide.scene.Anchor;
import de.synetra.propwash.guide.scene.BlockSpec;
import de.synetra.propwash.guide.scene.Cue;
import de.synetra.propwash.guide.scene.Ease;
import de.synetra.propwash.guide.scene.Scene;
import de.synetra.propwash.guide.scene.SceneBuilder;
import de.synetra.propwash.guide.scene.ScenePos;

import java.util.List;

import net.minecraft.resources.Identifier;

/** Flugschul-Szene zu den Rahmenformen, in ihrer festgelegten Reihenfolge. */
public final class FrameShapesScene {
    public static final String ID = "justmoreparts:frames";
    public static final String TRUE_X = "truex", STRETCHED = "stretched", SQUASHED = "squashed";
    public static final String DEADCAT = "deadcat", H_FRAME = "hframe";

    public static final String TAG_PREFIX = "tag_";
    /**
     * Mirrors the step names create() registers, in the same order; renaming a step means changing
     * both places.
     */
    public static final List<String> STEPS = List.of("lineup", STRETCHED, SQUASHED, DEADCAT, H_FRAME);
    public static final List<String> TAGS = List.of(
        TAG_PREFIX + TRUE_X, TAG_PREFIX + STRETCHED, TAG_PREFIX + SQUASHED, TAG_PREFIX + DEADCAT,
        TAG_PREFIX + H_FRAME
    );
    /**
     * Every callout id create() issues: the four step callouts plus one tag per actor, where TAGS
     * indices 0 to 4 follow the actor order of actors().
     */
    public static final List<String> CALLOUTS = List.of(
        STRETCHED, SQUASHED, DEADCAT, H_FRAME,
        TAGS.get(0), TAGS.get(1), TAGS.get(2), TAGS.get(3), TAGS.get(4)
    );
    public static final float LINEUP_TICKS = 150, TAGS_AT = 50, STRETCHED_CALLOUT_AT = 20,
        STRETCHED_REST_AT = 70;

    /** Blickrichtung der Drohnen und Zeitpunkt der Schluss-Beschriftungen. */
    private static final float YAW = 180, FINAL_TAGS_AT = 90;

    /** Kamera-, Abstands- und Dauerwerte der Szene. */
    private static final float STEP_YAW = 40, OVERVIEW_YAW = 0, OVERVIEW_PITCH = 64,
        OVERVIEW_ZOOM = 1.2f, HOVER = 1, SPACING = 1.5f, FAST = 14, SLOW = 22;
    private static final BlockSpec GROUND = BlockSpec.of("minecraft:gray_concrete");
    private static final ScenePos OVERVIEW = new ScenePos(0, 1.1f, 0);

    private FrameShapesScene() {}

    /** Eine Drohne der Szene mit ihrem Rahmen und Platz. */
    public record Actor(String name, String frame, ScenePos position) {
        public BuildSpec build() {
            return FrameShapesScene.build(frame);
        }
    }

    /**
     * Order matters: create() picks the step drones by index 1 to 4, and pos() places slots -2 to
     * 2 SPACING apart, so slot -2 sits at x = -3.
     */
    public static List<Actor> actors() {
        return List.of(
            new Actor(TRUE_X, "propwash:freestyle_5", pos(-2)),
            new Actor(STRETCHED, "justmoreparts:race_5_stretched", pos(-1)),
            new Actor(SQUASHED, "justmoreparts:fs_5_squashed", pos(0)),
            new Actor(DEADCAT, "justmoreparts:deadcat_5", pos(1)),
            new Actor(H_FRAME, "justmoreparts:hframe_5", pos(2))
        );
    }
    /** Gemeinsamer Aufbau aller Drohnen; nur der Rahmen wechselt. */
    public static BuildSpec build(String frame) {
        return BuildSpec.of(
            Identifier.parse(frame), JustMoreParts.propwash("stack_30"),
            JustMoreParts.propwash("m2207_1750"), JustMoreParts.propwash("p51_3b"),
            JustMoreParts.propwash("digital_hd"), JustMoreParts.propwash("b6s_1300")
        );
    }
    public static Scene create() {
        List<Actor> actors = actors();
        SceneBuilder scene = SceneBuilder.scene(ID).icon(JustMoreParts.id("deadcat_5").toString())
            .view(3.9f).camera(OVERVIEW, OVERVIEW_YAW, OVERVIEW_PITCH, OVERVIEW_ZOOM);
        // The floor appears at 0, then the drones spawn 6 ticks apart at 12, 18, 24, 30 and 36,
        // and the tags start at TAGS_AT 50, after the last spawn.
        scene.step("lineup", LINEUP_TICKS, s -> {
            s.at(0).floor(-4, -2, 4, 2, 0, GROUND, HOVER, 10);
            float at = 12;
            for (Actor actor : actors) {
                ActorSpec.Drone drone = PropwashClientApi.flightSchoolDrone(actor.build(), true, 1.6f);
                s.at(at).spawn(actor.name(), drone, actor.position(), YAW, Cue.Appear.POP, 10);
                at += 6;
            }
            tags(s, actors, TAGS_AT);
        });
        scene.step(STRETCHED, 150, s -> {
            ScenePos at = actors.get(1).position();
            s.at(0).camera(at.add(0, 0.4f, 0), STEP_YAW, 22, 1.5f, 20);
            s.at(STRETCHED_CALLOUT_AT).callout(STRETCHED, above(STRETCHED), Cue.Side.ABOVE, 0);
            // Arms at 22, cuts throttle at 128 and disarms at 138, inside the 150-tick step. The
            // fast trick spans 30 to 66 and the slow one 80 to 124.
            fly(s, STRETCHED, 22, 128);
            trick(s, STRETCHED, at, 30, false, FAST);
            trick(s, STRETCHED, at, 80, true, SLOW);
        });
        scene.step(SQUASHED, 150, s -> {
            ScenePos at = actors.get(2).position();
            s.at(0).camera(at.add(0, .4f, 0), STEP_YAW, 22, 1.5f, 20);
            s.at(20).callout(SQUASHED, above(SQUASHED), Cue.Side.ABOVE, 0);
            fly(s, SQUASHED, 22, 128);
            // Same timing as the stretched step, with the flip flags swapped so the 360 lands on
            // the other rotation argument.
            trick(s, SQUASHED, at, 30, true, FAST);
            trick(s, SQUASHED, at, 80, false, SLOW);
        });
        scene.step(DEADCAT, 120, s -> {
            ScenePos at = actors.get(3).position();
            s.at(0).camera(at.add(0, .3f, 0), STEP_YAW, 40, 1.7f, 24);
            s.at(26).callout(DEADCAT, above(DEADCAT), Cue.Side.ABOVE, 0);
        });
        scene.step(H_FRAME, 120, s -> {
            ScenePos at = actors.get(4).position();
            s.at(0).camera(at.add(0, .3f, 0), STEP_YAW, 40, 1.7f, 24);
            s.at(26).callout(H_FRAME, above(H_FRAME), Cue.Side.ABOVE, 62);
            // Returns to the opening overview camera at 66, then the tags repeat at 90, 92, 94, 96
            // and 98 of this 120-tick step.
            s.at(66).camera(OVERVIEW, OVERVIEW_YAW, OVERVIEW_PITCH, OVERVIEW_ZOOM, 30);
            tags(s, actors, FINAL_TAGS_AT);
        });
        return scene.build();
    }
    /**
     * Staggers one tag per actor by 2 ticks, offset .2 up and -.3 in z from the drone; the ids are
     * TAG_PREFIX plus the actor name, which matches TAGS.
     */
    private static void tags(SceneBuilder.StepBuilder s, List<Actor> actors, float at) {
        for (int i = 0; i < actors.size(); i++) {
            String actor = actors.get(i).name();
            s.at(at + 2 * i).callout(TAG_PREFIX + actor, Anchor.on(actor, 0, .2f, -.3f), Cue.Side.ABOVE, 0);
        }
    }
    /**
     * Throttle ramps to .3 at start and falls to 0 at end, and disarming follows 10 ticks later,
     * so end + 10 has to fit within the step length.
     */
    private static void fly(SceneBuilder.StepBuilder s, String actor, float start, float end) {
        s.at(start).arm(actor, true);
        s.at(start).throttle(actor, .3f, 8);
        s.at(end).throttle(actor, 0, 8);
        s.at(end + 10).arm(actor, false);
    }
    /**
     * Lifts the drone .6 over 10 ticks, turns it 360 on the first rotation argument when flip is
     * set and on the second otherwise, resets its orientation, then lowers it back to at. The
     * whole trick lasts length + 22 ticks.
     */
    private static void trick(SceneBuilder.StepBuilder s, String actor, ScenePos at, float start,
                              boolean flip, float length) {
        ScenePos up = at.add(0, .6f, 0);
        s.at(start).move(actor, 10, Ease.OUT, up);
        s.at(start + 10).turn(actor, YAW, flip ? 360 : 0, flip ? 0 : 360, length, Ease.IN_OUT);
        s.at(start + 10 + length).turn(actor, YAW, 0, 0, 0);
        s.at(start + 12 + length).move(actor, 10, Ease.IN_OUT, at);
    }
    private static Anchor above(String actor) { return Anchor.on(actor, 0, .25f, 0); }
    /**
     * Slots are centred on x = 0 at hover height, so slot 2 lands at x = 3.
     */
    private static ScenePos pos(int slot) { return new ScenePos(slot * SPACING, HOVER, 0); }
}
