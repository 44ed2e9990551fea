package de.synetra.justmoreparts;

import static de.synetra.justmoreparts.TestHost.FULL;
import static de.synetra.justmoreparts.TestHost.RED_BASH;
import static de.synetra.justmoreparts.TestHost.RED_BLUE;
import static de.synetra.justmoreparts.TestHost.TUNE;
import static de.synetra.justmoreparts.TestHost.build;
import static de.synetra.justmoreparts.TestHost.code;
import static de.synetra.justmoreparts.TestHost.console;
import static de.synetra.justmoreparts.TestHost.dev;
import static de.synetra.justmoreparts.TestHost.held;
import static de.synetra.justmoreparts.TestHost.hold;
import static de.synetra.justmoreparts.TestHost.partsOnly;
import static de.synetra.justmoreparts.TestHost.run;
import static de.synetra.justmoreparts.TestHost.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.synetra.justmoreparts.share.ShareCodec;
import de.synetra.justmoreparts.share.ShareContent;
import de.synetra.justmoreparts.share.ShareLayer;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.build.PaintSpec;
import de.synetra.propwash.api.build.TuneSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 4 to 8: /jmp code export, import, info, give and the /justmoreparts alias, run as the game runs them. */
class CommandsTest {

    static ServerPlayer alex;

    @BeforeAll
    static void start() {
        TestHost.startFabric();
        alex = server.addPlayer("Alex");
    }

    @BeforeEach
    void fresh() {
        TestHost.reset();
    }

    /** The drones in the player's inventory, slot by slot. */
    static List<DroneData> drones(ServerPlayer player) {
        List<DroneData> out = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            PropwashApi.builds().read(player.getInventory().getItem(slot)).ifPresent(out::add);
        }
        return out;
    }

    static Set<ShareLayer> exportedLayers(String layers) {
        List<String> chat = run(dev, "/jmp code export " + layers);
        return Set.copyOf(ShareCodec.decode(chat.get(1)).layers());
    }

    @Test
    void job4ExportGivesHeaderAndClickableCode() {
        hold(RED_BASH);
        List<String> chat = run(dev, "/jmp code export");
        String code = chat.get(1);
        assertEquals("Share code, " + code.length() + " characters (Parts, Paint, Tune, Name):", chat.get(0));
        assertEquals(new ClickEvent.CopyToClipboard(code), dev.receivedMessages().get(1).getStyle().clickEvent());
        // The default export carries everything of the held drone but an OSD layout.
        assertEquals(new ShareContent(RED_BASH.build(), Optional.of(RED_BLUE), Optional.of(TUNE), Optional.empty(),
                Optional.of("Red Bash")), ShareCodec.decode(code).require());
    }

    @Test
    void exportParsesTheLayerList() {
        hold(RED_BASH);
        // PARTS is always in; ',' ';' and spaces separate, a leading separator is fine.
        assertEquals(Set.of(ShareLayer.PARTS, ShareLayer.PAINT), exportedLayers("paint"));
        assertEquals(Set.of(ShareLayer.PARTS, ShareLayer.TUNE, ShareLayer.NAME), exportedLayers(",tune; name"));
        // OSD and unknown names are refused, nothing is exported.
        assertEquals(List.of("! Can't export layer \"osd\". Use parts, paint, tune or name."),
                run(dev, "/jmp code export paint osd"));
        assertEquals(List.of("! Can't export layer \"bogus\". Use parts, paint, tune or name."),
                run(dev, "/jmp code export paint;bogus"));
    }

    @Test
    void exportReportsWhatItCannotShare() {
        assertEquals(List.of("! Hold a drone in your main hand."), run(dev, "/jmp code export"));
        hold(new DroneData(RED_BASH.build(), new PaintSpec(Map.of("wing", 0xB02E26)), TuneSpec.EMPTY, Optional.empty()));
        assertEquals(List.of("! This drone can't be shared: paint slot wing can't be shared"), run(dev, "/jmp code export"));
        hold(new DroneData(RED_BASH.build(), PaintSpec.DEFAULT, TuneSpec.EMPTY, Optional.of("n".repeat(49))));
        assertEquals(List.of("! This drone can't be shared: the name is longer than 48 characters"),
                run(dev, "/jmp code export name"));
        Map<String, Float> tune = new HashMap<>();
        for (int i = 0; i < 200; i++) tune.put("pid.k" + i + "x".repeat(50), (float) i);
        hold(new DroneData(RED_BASH.build(), PaintSpec.DEFAULT, new TuneSpec(tune), Optional.empty()));
        List<String> chat = run(dev, "/jmp code export");
        assertEquals(1, chat.size());
        assertTrue(chat.getFirst().matches("! The code would be \\d{5} characters long; at most 4000 fit\\."), chat.getFirst());
    }

    @Test
    void job5ImportBuildsInCreativeAndRepaintsTheHeldDroneInSurvival() {
        dev.setGameMode(GameType.CREATIVE);
        assertEquals(List.of("Gave a drone (Red Bash) to Dev."), run(dev, "/jmp code import " + code(FULL)));
        assertEquals(List.of(FULL.toDroneData()), drones(dev));

        TestHost.reset();
        DroneData bash = TestHost.preset("bash5_6s");
        hold(bash);
        dev.getInventory().add(new ItemStack(Identifier.parse("minecraft:red_dye"), 1));
        dev.getInventory().add(new ItemStack(Identifier.parse("minecraft:blue_dye"), 1));
        assertEquals(List.of("Held drone: Applied", "Parts are only imported at the drone workbench."),
                run(dev, "/jmp code import " + code(FULL)));
        // Paint merged and tune taken; build and name stay; the dyes are spent.
        PaintSpec paint = bash.paint().with("frame", 0xB02E26).with("motors", 0x3C44AA);
        assertEquals(new DroneData(bash.build(), paint, TUNE, bash.name()), held());
        assertTrue(dev.getInventory().getItem(1).isEmpty() && dev.getInventory().getItem(2).isEmpty());
    }

    @Test
    void importBranchesByGameMode() {
        String full = "/jmp code import " + code(FULL);
        DroneData bash = TestHost.preset("bash5_6s");
        hold(bash);
        dev.setGameMode(GameType.SPECTATOR);
        assertEquals(List.of("! Not allowed"), run(dev, full));
        // Creative builds only known, fitting, buildable parts.
        dev.setGameMode(GameType.CREATIVE);
        assertEquals(List.of("! Unknown parts: othermod:frame_x"),
                run(dev, "/jmp code import " + partsOnly(build("othermod:frame_x", "propwash:b6s_1300"))));
        assertEquals(List.of("! Parts in the wrong slot: justmoreparts:digital_lr"),
                run(dev, "/jmp code import " + partsOnly(build("digital_lr", "propwash:b6s_1300"))));
        assertEquals(List.of("! This drone can't be built: The battery has more cells than the stack takes"),
                run(dev, "/jmp code import " + partsOnly(build("fs_5_bash", "b8s_2200"))));
        assertEquals(List.of(bash), drones(dev));
        // Survival: paint costs dyes; parts stay at the workbench; a drone must be held.
        dev.setGameMode(GameType.SURVIVAL);
        assertEquals(List.of("! Held drone: Dyes missing", "! Missing dyes: 1× red, 1× blue"), run(dev, full));
        assertEquals(bash, held());
        assertEquals(List.of("! Parts are only imported at the drone workbench."),
                run(dev, "/jmp code import " + partsOnly(bash.build())));
        dev.setMainHandItem(ItemStack.EMPTY);
        assertEquals(List.of("! Hold a drone in your main hand."), run(dev, full));
    }

    @Test
    void job6InfoListsTheCode() {
        assertEquals(List.of("Share code with Parts, Paint, Tune, OSD, Name", "Name: Red Bash", "5\" Bash Freestyle Frame",
                "30×30 Stack, 6S 60A", "4× 2207 1950KV Motor", "4× 5.1×4.1 3-Blade Soft Prop", "Video: Digital HD Pro",
                "Battery: B6S 1300", "Paint: 2 colors", "Tune: 2 values", "OSD layout: version 1, 7 characters",
                "Buildable", "543 g, thrust/weight 11.8, 3.1 min flight, 131 km/h top speed"),
                console("/jmp code info " + code(FULL)));
        // Numbers in the caller's language; unreadable codes give their status.
        dev.setLanguage("de_de");
        assertEquals("543 g, thrust/weight 11,8, 3,1 min flight, 131 km/h top speed",
                run(dev, "/jmp code info " + code(FULL)).getLast());
        assertEquals(List.of("! This is not a share code."), run(dev, "/jmp code info garbage"));
    }

    @Test
    void infoMarksUnknownAndWrongKindParts() {
        List<String> unknown = console("/jmp code info " + partsOnly(build("othermod:frame_x", "propwash:b6s_1300")));
        assertEquals("! othermod:frame_x (unknown)", unknown.get(1));
        assertEquals("! Not checked: the code has unknown parts or parts in the wrong slot.", unknown.getLast());
        List<String> wrong = console("/jmp code info " + partsOnly(build("digital_lr", "propwash:b6s_1300")));
        assertEquals("Frame: Digital Long Range (wrong slot)", wrong.get(1));
        assertEquals("Video: Digital HD Pro", wrong.get(5));
        assertEquals("! Not checked: the code has unknown parts or parts in the wrong slot.", wrong.getLast());
    }

    @Test
    void job7GiveHandsACopyToTheTarget() {
        assertEquals(List.of("Gave a drone (Red Bash) to Alex."), run(dev, "/jmp code give " + code(FULL) + " Alex"));
        assertEquals(List.of(FULL.toDroneData()), drones(alex));
        assertEquals(List.of(), drones(dev));
        assertEquals("[Dev: Gave a drone (Red Bash) to Alex.]", server.consoleMessages().getLast().getString());
    }

    @Test
    void givePermissionAndTargets() {
        String give = "/jmp code give " + partsOnly(build("fs_5_bash", "propwash:b6s_1300"));
        dev.setPermissionLevel(1);
        assertTrue(run(dev, give).getFirst().startsWith("! Unknown or incomplete command"));
        dev.setPermissionLevel(2);
        // No targets: the caller; the label is the frame's name when the code has none.
        assertEquals(List.of("Gave a drone (5\" Bash Freestyle Frame) to Dev."), run(dev, give));
        assertEquals(List.of("Gave a drone (5\" Bash Freestyle Frame) to 2 players."), run(dev, give + " @a"));
        assertEquals(2, drones(dev).size());
        assertEquals(1, drones(alex).size());
        assertNotSame(dev.getInventory().getItem(1), alex.getInventory().getItem(0));
        assertTrue(console(give).getFirst().startsWith("! "));
        assertEquals(List.of("Gave a drone (5\" Bash Freestyle Frame) to Dev."), console(give + " Dev"));
        assertEquals(3, drones(dev).size());
    }

    @Test
    void job8JustmorepartsIsTheSameTree() {
        hold(RED_BASH);
        List<String> export = run(dev, "/justmoreparts code export paint");
        assertEquals(run(dev, "/jmp code export paint"), export);
        assertEquals(console("/jmp code info " + export.get(1)), console("/justmoreparts code info " + export.get(1)));
    }
}
