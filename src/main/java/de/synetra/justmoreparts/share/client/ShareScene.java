package de.synetra.justmoreparts.share.client;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.BuildSpec;
import de.synetra.propwash.api.build.DronePreset;
import de.synetra.propwash.api.client.PropwashClientApi;
import de.synetra.propwash.guide.scene.ActorSpec;
import de.synetra.propwash.guide.scene.Anchor;
import de.synetra.propwash.guide.scene.BlockSpec;
import de.synetra.propwash.guide.scene.Cue;
import de.synetra.propwash.guide.scene.DronePart;
import de.synetra.propwash.guide.scene.Scene;
import de.synetra.propwash.guide.scene.SceneBuilder;
import de.synetra.propwash.guide.scene.ScenePos;

/**
 * Choreography of the sharing guide scene: a drone is exported at one bench,
 * imported at a second one, a missing part is pointed out, and finally a pilot
 * holds the drone.
 *
 * <p>The drone shown is the freestyle preset, the same for every pilot.
 */
public final class ShareScene {

    /**
     * Scene key passed to SceneBuilder.scene; the step names below are used as-is for that scene's
     * steps.
     */
    public static final String ID = "justmoreparts:sharing";

    /** The drone workbench block, also the scene's icon. */
    public static final String WORKBENCH = "propwash:drone_workbench";
    public static final String DRONE_ITEM = "propwash:drone";
    public static final String GOGGLES = "propwash:goggles_analog";

    /**
     * Actor names: the spawn cues register them, and later Anchor.on and despawn calls find actors
     * by these same strings.
     */
    public static final String SOURCE = "source";
    public static final String TARGET = "target";
    public static final String PILOT = "pilot";
    public static final String MISSING = "missing";
    public static final String BARRIER = "barrier";

    /**
     * x and z of 0.5 centre the drone on the bench block at (0, 1, 0), and y 2.0 is that block's
     * top face.
     */
    public static final ScenePos SOURCE_POS = new ScenePos(0.5F, 2.0F, 0.5F);
    /**
     * Same placement over the second bench, dropped at block (3, 1, 0).
     */
    public static final ScenePos TARGET_POS = new ScenePos(3.5F, 2.0F, 0.5F);
    public static final ScenePos PILOT_POS = new ScenePos(1.9F, 1.0F, 2.3F);

    private static final BlockSpec GROUND = BlockSpec.of("minecraft:gray_concrete");
    private static final BlockSpec BENCH = BlockSpec.of(WORKBENCH);

    /** The camera target the scene opens on. */
    private static final ScenePos OVERVIEW = new ScenePos(2.0F, 1.6F, 0.5F);

    private ShareScene() {
    }

    /**
     * The drone every scene step shows - the freestyle preset. If no such
     * preset is registered, a build from the known component ids is used
     * instead.
     */
    public static BuildSpec freestyle() {
        // The first registered preset whose id matches wins. The loop falls through when none
        // does, including when no presets are registered.
        for (DronePreset preset : PropwashApi.builds().presets()) {
            if (preset.id().equals(JustMoreParts.propwash("freestyle"))) {
                return preset.data().build();
            }
        }
        // Fallback build with one id per component, so the scene still shows a drone without the
        // preset.
        return BuildSpec.of(
                JustMoreParts.propwash("freestyle_5"),
                JustMoreParts.propwash("stack_30"),
                JustMoreParts.propwash("m2207_1750"),
                JustMoreParts.propwash("p51_3b"),
                JustMoreParts.propwash("analog_race"),
                JustMoreParts.propwash("b6s_1300"));
    }

    public static Scene create() {
        BuildSpec build = freestyle();
        // Both actors come from the same build and size. Only the boolean argument differs.
        ActorSpec.Drone source = PropwashClientApi.flightSchoolDrone(build, true, 1.6F);
        ActorSpec.Drone target = PropwashClientApi.flightSchoolDrone(build, false, 1.6F);
        // Taken from the build so the item shown as missing in step 3 is that drone's own motor.
        String motorItem = build.motor().toString();

        return SceneBuilder.scene(ID)
                .icon(WORKBENCH)
                .items(DRONE_ITEM)
                .view(3.6F)
                .camera(OVERVIEW, 24.0F, 30.0F, 1.0F)
                // Step 1 - the bench is placed and the source drone is shown.
                .step("export", 120.0F, s -> {
                    // Laid at tick 0 so the ground is there before the bench drops at tick 18.
                    s.at(0).floor(-2, -2, 5, 2, 0, GROUND, 0.8F, 10.0F);
                    s.at(18).drop(0, 1, 0, BENCH, 10.0F);
                    // Spawns at tick 30, after the bench drop cue at tick 18 that it stands on.
                    s.at(30).spawn(SOURCE, source, SOURCE_POS, 200, Cue.Appear.POP, 10.0F);
                    s.at(34).camera(SOURCE_POS.add(0.0F, 0.2F, 0.0F), 30.0F, 32.0F, 1.6F, 20.0F);
                    s.at(46).callout("export", Anchor.on(SOURCE, 0.0F, 0.2F, 0.0F), Cue.Side.LEFT, 0);
                })
                // Step 2 - the target drone is assembled part by part.
                .step("import", 150.0F, s -> {
                    s.at(0).drop(3, 1, 0, BENCH, 10.0F);
                    s.at(6).camera(TARGET_POS.add(0.0F, 0.2F, 0.0F), 30.0F, 34.0F, 1.6F, 22.0F);
                    // Instant, with no fade, so the attach cues that follow are what build up the
                    // target.
                    s.at(12).spawn(TARGET, target, TARGET_POS, 200, Cue.Appear.INSTANT, 0);
                    s.at(16).attach(TARGET, DronePart.FRAME, new ScenePos(-1.0F, 0.6F, 0.4F), 20.0F, 0);
                    s.at(24).callout("import", Anchor.on(TARGET, 0.0F, 0.2F, 0.0F), Cue.Side.RIGHT, 0);
                    s.at(36).attach(TARGET, DronePart.STACK, new ScenePos(0.0F, 0.7F, 0.0F), 14.0F, 0);
                    s.at(50).attach(TARGET, DronePart.MOTORS, new ScenePos(0.8F, 0.4F, 0.8F), 30.0F, 5.0F);
                    s.at(80).attach(TARGET, DronePart.PROPS, new ScenePos(0.0F, 0.6F, 0.0F), 28.0F, 4.0F);
                    s.at(108).attach(TARGET, DronePart.VIDEO, new ScenePos(0.0F, 0.3F, -0.9F), 14.0F, 0);
                    s.at(122).attach(TARGET, DronePart.BATTERY, new ScenePos(0.0F, 0.8F, 0.0F), 14.0F, 0);
                })
                // Step 3 - the gap: the imported drone asks for an item the pilot lacks.
                .step("shopping", 110.0F, s -> {
                    // The missing item floats beside the target, offset 0.9 in x and 0.6 in z from
                    // TARGET_POS.
                    ScenePos item = TARGET_POS.add(0.9F, 0.2F, 0.6F);
                    s.at(0).camera(TARGET_POS.add(0.4F, 0.1F, 0.3F), 36.0F, 30.0F, 1.5F, 20.0F);
                    s.at(6).spawn(MISSING, new ActorSpec.Item(motorItem, 1.2F, true),
                            item, 0, Cue.Appear.POP, 8.0F);
                    // The barrier sits 0.22 above the missing item, marking it as unavailable.
                    s.at(12).spawn(BARRIER, new ActorSpec.Item("minecraft:barrier", 0.7F, false),
                            item.add(0.0F, 0.22F, 0.0F), 0, Cue.Appear.POP, 8.0F);
                    s.at(14).callout("shopping", Anchor.on(MISSING, 0.0F, 0.1F, 0.0F), Cue.Side.RIGHT, 0);
                    // Both props leave at tick 96, inside this step's length of 110.
                    s.at(96).despawn(MISSING, 10.0F);
                    s.at(96).despawn(BARRIER, 10.0F);
                })
                // Step 4 - a pilot holds the drone.
                .step("held", 120.0F, s -> {
                    s.at(0).camera(PILOT_POS.add(0.0F, 0.9F, 0.0F), 20.0F, 18.0F, 1.3F, 20.0F);
                    s.at(4).spawn(PILOT, new ActorSpec.Pilot(GOGGLES, DRONE_ITEM),
                            PILOT_POS, 200, Cue.Appear.POP, 10.0F);
                    // The callout anchor is 2.1 above the pilot's position.
                    s.at(20).callout("held", Anchor.on(PILOT, 0.0F, 2.1F, 0.0F), Cue.Side.ABOVE, 0);
                })
                .build();
    }
}
