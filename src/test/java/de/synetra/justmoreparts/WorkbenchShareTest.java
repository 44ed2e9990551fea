/*
 * Drives the workbench's share screen end to end through the TestHost harness. A bench is opened
 * with a design and a header width, the extension's header button opens ShareScreen, and each test
 * then presses labelled widgets, pastes or types codes, advances ticks and reads back the drawn
 * text, the clipboard and bench.result(). Export is checked by decoding what "Copy code" puts on
 * the clipboard. Import is checked by the report lines and by the design and OSD layout left after
 * Apply. Fabric starts once for the class, and TestHost.reset runs before each test, because the
 * tests share the client, player and screen state.
 */
package de.synetra.justmoreparts;

import static de.synetra.justmoreparts.TestHost.FULL;
import static de.synetra.justmoreparts.TestHost.OSD;
import static de.synetra.justmoreparts.TestHost.RED_BASH;
import static de.synetra.justmoreparts.TestHost.RED_BLUE;
import static de.synetra.justmoreparts.TestHost.TUNE;
import static de.synetra.justmoreparts.TestHost.build;
import static de.synetra.justmoreparts.TestHost.client;
import static de.synetra.justmoreparts.TestHost.code;
import static de.synetra.justmoreparts.TestHost.dev;
import static de.synetra.justmoreparts.TestHost.partsOnly;
import static de.synetra.justmoreparts.TestHost.press;
import static de.synetra.justmoreparts.TestHost.screenText;
import static de.synetra.justmoreparts.TestHost.tick;
import static de.synetra.justmoreparts.TestHost.type;
import static de.synetra.justmoreparts.TestHost.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.synetra.justmoreparts.share.ShareCodec;
import de.synetra.justmoreparts.share.ShareContent;
import de.synetra.justmoreparts.share.ShareLayer;
import de.synetra.justmoreparts.share.client.ShareScreen;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.client.PropwashClientApi;
import de.synetra.propwash.api.part.PartKind;
import de.synetra.propwash.ui.client.widget.FlatButton;
import de.synetra.propwash.workbench.WorkbenchScreen;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 10 and 11: the share screen opened from the workbench's header button. */
class WorkbenchShareTest {

    @BeforeAll
    static void start() {
        TestHost.startFabric();
    }

    @BeforeEach
    void fresh() {
        // Runs before each test because the tests change shared state that later checks read, such
        // as the game mode, clipboard, inventory, current screen and OSD layout.
        TestHost.reset();
    }

    /** Opens a bench and presses the share button the extension put into its header. */
    static WorkbenchScreen openShare(DroneData design, int header) {
        // The header width chooses the button variant: HEADER_WIDE gives the labelled "Share code"
        // button and HEADER_NARROW the icon one, as job10 checks.
        WorkbenchScreen bench = WorkbenchScreen.open(design, header);
        // The last header button is taken as the share button; press must return true and the
        // client's screen must then be a ShareScreen, since every later widget lookup searches
        // client.screen.
        assertTrue(bench.press(bench.headerButtons().getLast()));
        assertInstanceOf(ShareScreen.class, client.screen);
        return bench;
    }

    /** The rows drawn in the export code box (between its title and the "Contains" line). */
    static List<String> codeRows() {
        // All texts drawn in the current frame, in draw order, so list positions follow the order
        // on screen.
        List<String> texts = client.screen.extractFrame().texts().stream().map(GuiGraphicsExtractor.Text::text).toList();
        // The box title is found by its "Code (" prefix; orElseThrow fails the test when no code
        // box is drawn.
        int title = texts.indexOf(texts.stream().filter(t -> t.startsWith("Code (")).findFirst().orElseThrow());
        int end = texts.indexOf(texts.stream().filter(t -> t.startsWith("Contains:")).findFirst().orElseThrow());
        // subList drops both the title and the "Contains:" line, so the remaining rows joined
        // together should be exactly the code.
        return texts.subList(title + 1, end);
    }

    /** Presses "Copy code" and decodes what went to the clipboard. */
    static ShareContent copied() {
        // The press must succeed before the clipboard is read, or the check would decode whatever
        // was copied earlier.
        assertTrue(press("Copy code"));
        // require() fails the test when the clipboard text does not decode, so this checks both
        // the copy and the code.
        return ShareCodec.decode(client.keyboardHandler.getClipboard()).require();
    }

    static String report() {
        return screenText(300, 150);
    }

    @Test
    void job10ExportTabShowsTheLiveCodeOfTheBench() {
        // No room for text: the icon variant; an empty bench has no code.
        WorkbenchScreen narrow = WorkbenchScreen.open(null, WorkbenchScreen.HEADER_NARROW);
        // Without a design or a wide header, the first header button is the icon variant carrying
        // the workbench/share_code icon.
        WorkbenchScreen.IconButton icon = assertInstanceOf(WorkbenchScreen.IconButton.class, narrow.headerButtons().getFirst());
        assertEquals(JustMoreParts.id("workbench/share_code"), icon.icon());
        narrow.press(icon);
        press("Export");
        // A null design gives nothing to encode, so the box shows the finish hint and "Copy code"
        // stays inactive.
        assertTrue(report().contains("Finish the drone on the workbench to get"));
        assertFalse(widget("Copy code").isActive());

        WorkbenchScreen bench = openShare(RED_BASH, WorkbenchScreen.HEADER_WIDE);
        FlatButton button = bench.headerButtons().getFirst();
        assertFalse(button instanceof WorkbenchScreen.IconButton);
        assertEquals("Share code", button.getMessage().getString());
        // With a design on the bench the screen opens on Export; job11 opens with an empty bench
        // and lands on Import.
        assertTrue(((FlatButton) widget("Export")).isSelected());
        assertTrue(report().contains("Contains: Parts, Paint, Tune, Name"));
        assertTrue(report().contains("Flight data"));
        // The default export is Parts, Paint, Tune and Name with no OSD, matching the "Contains"
        // line above.
        assertEquals(ShareContent.of(RED_BASH, Set.of(ShareLayer.PARTS, ShareLayer.PAINT, ShareLayer.TUNE,
                ShareLayer.NAME), Optional.empty()), copied());
        String code = client.keyboardHandler.getClipboard();
        assertTrue(report().contains("Copied " + code.length() + " characters."));
        // Joining the box rows without separators must give the copied code, so the box shows all
        // of it and nothing else.
        assertEquals(code, String.join("", codeRows()));
        // Toggles: OSD in (the client's layout), paint out; the longer code wraps in the box.
        press("OSD");
        press("Paint");
        // The "Contains" line lists layers in a fixed order (Tune before OSD), not in the order
        // they were toggled.
        assertTrue(report().contains("Contains: Parts, Tune, OSD, Name"));
        ShareContent content = copied();
        // The OSD layer carries the client's current layout JSON.
        assertEquals(PropwashClientApi.osd().current().json(), content.osd().orElseThrow().json());
        assertEquals(Optional.empty(), content.paint());
        // More than one row means the longer code wrapped; the join check below shows that
        // wrapping lost no characters.
        assertTrue(codeRows().size() > 1);
        assertEquals(client.keyboardHandler.getClipboard(), String.join("", codeRows()));
        // The code follows the design.
        bench.setSlot(PartKind.FRAME, 0, JustMoreParts.id("hframe_5"));
        tick(1);
        assertEquals(JustMoreParts.id("hframe_5"), copied().build().frame());
    }

    @Test
    void job11ImportTabReportsAndAppliesIntoTheBench() {
        // Creative mode makes parts free, which lets Apply put the design in with an empty
        // inventory (see the last expected report line).
        dev.setGameMode(GameType.CREATIVE);
        // An empty bench opens the share screen on Import.
        WorkbenchScreen bench = openShare(null, WorkbenchScreen.HEADER_WIDE);
        assertTrue(((FlatButton) widget("Import")).isSelected());
        String code = code(FULL);
        // Leading and trailing spaces plus a newline after ten characters: Paste must ignore this
        // whitespace to read the FULL code.
        client.keyboardHandler.setClipboard(" " + code.substring(0, 10) + "\n" + code.substring(10) + " ");
        press("Paste");
        tick(1);
        String report = report();
        for (String line : List.of("Code read: Parts, Paint, Tune, OSD, Name", "Name: Red Bash", "4× 2207 1950KV Motor",
                "Flight data", "Paint: 2 colors", "Tune: 2 values", "OSD layout, version 1", "Creative mode: parts are free.")) {
            assertTrue(report.contains(line), line + " in\n" + report);
        }
        // OSD is pressed before Apply, and the report then confirms that the OSD layout was
        // applied along with the design.
        press("OSD");
        assertTrue(press("Apply"));
        assertTrue(report().contains("OSD layout applied.\nApplied"), report());
        // After Apply the bench holds the code's design, and the client's OSD layout is the code's
        // OSD JSON.
        assertEquals(FULL.toDroneData(), bench.result().orElseThrow());
        assertEquals(OSD, PropwashClientApi.osd().current().json());
        // The same text is not decoded again (the result stays); a new code clears it.
        TestHost.type(code);
        assertTrue(report().contains("Applied"));
        TestHost.type(partsOnly(FULL.build()));
        assertFalse(report().contains("Applied"));
    }

    @Test
    void applyTogglesFollowTheCodeAndTheChoice() {
        DroneData bash = TestHost.preset("bash5_6s");
        dev.setGameMode(GameType.CREATIVE);
        WorkbenchScreen bench = openShare(bash, WorkbenchScreen.HEADER_WIDE);
        press("Import");
        // The frame is from a namespace outside the catalog; the code carries paint and tune but
        // no OSD and no name.
        type(code(new ShareContent(build("othermod:frame_x", "propwash:b6s_1300"), Optional.of(RED_BLUE),
                Optional.of(TUNE), Optional.empty(), Optional.empty())));
        // Unknown parts: no parts to apply; paint and tune are offered and on; the code has no OSD.
        assertFalse(widget("Parts").isActive());
        assertTrue(((FlatButton) widget("Paint")).isSelected());
        assertFalse(widget("OSD").isActive());
        press("Paint");
        assertFalse(((FlatButton) widget("Paint")).isSelected());
        assertTrue(press("Apply"));
        // With Paint off, the bench keeps its own build and paint, and only the tune comes from
        // the code.
        assertEquals(new DroneData(bash.build(), bash.paint(), TUNE, Optional.empty()), bench.result().orElseThrow());
        press("Tune");
        // With both Paint and Tune off, nothing is left to apply, so Apply is disabled.
        assertFalse(widget("Apply").isActive());
        // An unbuildable design is no parts to apply either.
        type(partsOnly(build("fs_5_bash", "b8s_2200")));
        assertFalse(widget("Parts").isActive());
        assertFalse(widget("Apply").isActive());
    }

    @Test
    void shoppingListCountsBenchAndInventory() {
        WorkbenchScreen bench = WorkbenchScreen.open(null, WorkbenchScreen.HEADER_WIDE);
        // The frame already on the bench counts as owned, which gives the "Have 1×" line.
        bench.setSlot(PartKind.FRAME, 0, JustMoreParts.id("fs_5_bash"));
        // Two of the four motors come from the inventory; the dirt stack is unrelated and must not
        // count toward any part.
        dev.getInventory().add(new ItemStack(JustMoreParts.id("m2207_1950"), 2));
        dev.getInventory().add(new ItemStack(Identifier.parse("minecraft:dirt"), 5));
        bench.press(bench.headerButtons().getFirst());
        type(code(FULL));
        tick(1);
        String report = report();
        for (String line : List.of("Have 1× 5\" Bash Freestyle Frame", "Missing 2 of 4× 2207 1950KV Motor",
                "Missing 1 of 1× B6S 1300", "9 parts missing")) {
            assertTrue(report.contains(line), line + " in\n" + report);
        }
        // Applying the parts says what is lacking and takes nothing.
        assertTrue(press("Apply"));
        assertTrue(report().contains("Parts missing"));
        assertTrue(report().contains("Missing 2× 2207 1950KV Motor"));
        assertEquals(2, dev.getInventory().getItem(0).getCount());
    }

    @Test
    void busyBlocksApplyForTwentyTicks() {
        dev.setGameMode(GameType.CREATIVE);
        WorkbenchScreen bench = WorkbenchScreen.open(null, WorkbenchScreen.HEADER_WIDE);
        assertTrue(bench.press(bench.headerButtons().getLast()));
        type(code(FULL));
        // busy is static, so it is set only around the one press and cleared in finally, keeping a
        // failed assert from leaking it into other tests.
        WorkbenchScreen.busy = true;
        try {
            assertTrue(press("Apply"));
        } finally {
            WorkbenchScreen.busy = false;
        }
        // The press is accepted but the screen reports busy instead of applying.
        assertTrue(report().contains("Busy, try again"));
        assertFalse(press("Apply"));
        // Nineteen ticks after the press Apply is still inactive, and the twentieth tick enables
        // it again, so the block lasts twenty ticks.
        tick(19);
        assertFalse(widget("Apply").isActive());
        tick(1);
        assertTrue(press("Apply"));
    }
}
