/*
 * Drives the share-code tab of the host's config screen as a player would: it opens the tab, types
 * codes, presses buttons by label and reads back the drawn text. Before each test TestHost.reset
 * restores survival mode, an empty inventory, the default share settings, no pasted code and the
 * default OSD layout. For exports, copied() decodes the clipboard with ShareCodec. For imports,
 * TestHost.code builds codes from ShareContent values with the same codec.
 */
package de.synetra.justmoreparts;

import static de.synetra.justmoreparts.TestHost.FULL;
import static de.synetra.justmoreparts.TestHost.OSD;
import static de.synetra.justmoreparts.TestHost.RED_BASH;
import static de.synetra.justmoreparts.TestHost.TUNE;
import static de.synetra.justmoreparts.TestHost.client;
import static de.synetra.justmoreparts.TestHost.code;
import static de.synetra.justmoreparts.TestHost.dev;
import static de.synetra.justmoreparts.TestHost.held;
import static de.synetra.justmoreparts.TestHost.hold;
import static de.synetra.justmoreparts.TestHost.press;
import static de.synetra.justmoreparts.TestHost.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.synetra.justmoreparts.share.ShareCodec;
import de.synetra.justmoreparts.share.ShareContent;
import de.synetra.justmoreparts.share.ShareLayer;
import de.synetra.justmoreparts.share.client.ShareSettings;
import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.DroneData;
import de.synetra.propwash.api.client.PropwashClientApi;
import de.synetra.propwash.ui.client.config.ConfigScreen;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 12 and 13: the share tab of the host's config screen. */
class ShareConfigTabTest {

    @BeforeAll
    static void start() {
        // Shares the single Fabric boot with the other test classes; startFabric does nothing once
        // a server exists.
        TestHost.startFabric();
    }

    @BeforeEach
    void fresh() {
        // Each test starts from a fresh session, so settings toggled or items given in one test
        // never leak into the next.
        TestHost.reset();
    }

    static ConfigScreen openTab() {
        ConfigScreen screen = ConfigScreen.open();
        // select returns false when no tab has this id, which fails the test here.
        assertTrue(screen.select("justmoreparts:sharecode"));
        return screen;
    }

    static String text() {
        // Scrolls the area at (100, 250) from top to end and collects each distinct drawn text,
        // one per line.
        return TestHost.screenText(100, 250);
    }

    static void assertShows(String... lines) {
        String text = text();
        // Substring match against the whole collected text; the failure message prints the full
        // screen.
        for (String line : lines) assertTrue(text.contains(line), line + " in\n" + text);
    }

    /** Presses "Copy code" and decodes what went to the clipboard. */
    static ShareContent copied() {
        assertTrue(press("Copy code"));
        // require() fails when the clipboard holds no decodable code.
        return ShareCodec.decode(client.keyboardHandler.getClipboard()).require();
    }

    @Test
    void job12ExportsTheHeldDrone() {
        ConfigScreen screen = openTab();
        assertEquals("Share Codes", screen.selected().title().getString());
        assertShows("Hold a drone in your main hand.");
        // With nothing in the main hand, the export button stays inactive.
        assertFalse(widget("Copy code").isActive());
        hold(RED_BASH);
        // One client tick lets the tab pick up the newly held drone before its text is read.
        TestHost.tick(1);
        assertShows("Held drone: Red Bash");
        // With default settings the export carries the DEFAULT_EXPORT layers and no OSD layout.
        assertEquals(ShareContent.of(RED_BASH, ShareLayer.DEFAULT_EXPORT, Optional.empty()), copied());
        // The confirmation must state the exact length of the copied code.
        assertShows("Copied " + client.keyboardHandler.getClipboard().length() + " characters.");
        // The toggles: tune out, the client's OSD layout in.
        press("Tune");
        press("OSD");
        ShareContent content = copied();
        assertEquals(Optional.empty(), content.tune());
        assertEquals(PropwashClientApi.osd().current().json(), content.osd().orElseThrow().json());
    }

    @Test
    void job13ImportsIntoTheHeldDroneAndCreatesInCreative() {
        DroneData bash = TestHost.preset("bash5_6s");
        hold(bash);
        openTab();
        TestHost.type(code(FULL));
        // The FULL code must list all five layers, the build summary with its stats and the paint
        // cost in dyes.
        assertShows("Code read: Parts, Paint, Tune, OSD, Name", "Red Bash: 2207 1950KV Motor, B6S 1300",
                "Buildable: 543 g, thrust/weight 11.8, 3.1 min", "Paint cost", "1× red", "1× blue");
        assertTrue(press("Send tune"));
        assertEquals(TUNE, held().tune());
        assertShows("Applied");
        // Survival paints with dyes: none here.
        assertTrue(press("Send paint"));
        assertShows("Dyes missing", "Missing 1× red", "Missing 1× blue");
        assertEquals(bash.paint(), held().paint());
        // The OSD layout is applied on the client, not to the drone.
        assertTrue(press("Apply OSD"));
        assertShows("OSD layout applied.");
        assertEquals(OSD, PropwashClientApi.osd().current().json());
        // Creative: the code becomes a new drone (the tab keeps the pasted code).
        dev.setGameMode(GameType.CREATIVE);
        openTab();
        assertTrue(press("Create drone"));
        assertEquals(Optional.of(RED_BASH), PropwashApi.builds().read(dev.getInventory().getItem(1)));
        // A PW2 code with frame and motor indices past this catalog names them by placeholder.
        TestHost.type("PW20MVWP5Fy0nSEg");
        assertShows("?frame.999: ?motor.999, ");
    }

    @Test
    void shoppingListCountsTheInventory() {
        // Two single motors in separate slots and a stack of three frames; the list must add up
        // stacks across slots, so the frame counts as had and 2 of 4 motors as missing.
        dev.getInventory().setItem(3, new ItemStack(JustMoreParts.id("m2207_1950"), 1));
        dev.getInventory().setItem(7, new ItemStack(JustMoreParts.id("m2207_1950"), 1));
        dev.getInventory().setItem(8, new ItemStack(JustMoreParts.id("fs_5_bash"), 3));
        openTab();
        TestHost.type(code(FULL));
        assertTrue(press("Shopping list"));
        assertShows("Have 1× 5\" Bash Freestyle Frame", "Missing 2 of 4× 2207 1950KV Motor", "Missing 1 of 1× B6S 1300",
                "9 parts missing", "Build it at the drone workbench.");
    }

    @Test
    void settingsPinPartsAndName() {
        // setExport replaces the set and toggleExport adds the missing layer, so {PAINT} becomes
        // {PARTS, PAINT}.
        ShareSettings.setExport(Set.of(ShareLayer.PAINT));
        ShareSettings.toggleExport(ShareLayer.PARTS);
        assertEquals(Set.of(ShareLayer.PARTS, ShareLayer.PAINT), ShareSettings.exportLayers());
        ShareSettings.setApply(EnumSet.allOf(ShareLayer.class));
        // Toggling a layer that is present removes it, leaving every layer but NAME.
        ShareSettings.toggleApply(ShareLayer.NAME);
        assertEquals(EnumSet.complementOf(EnumSet.of(ShareLayer.NAME)), ShareSettings.applyLayers());
        // The tab exports what the settings hold.
        hold(RED_BASH);
        openTab();
        // The tab exports exactly the layers the settings hold, not DEFAULT_EXPORT.
        assertEquals(Set.of(ShareLayer.PARTS, ShareLayer.PAINT), copied().layers());
    }
}
