/*
 * Exercises ShareCodec's two code formats, PW2 and PW1, without the game registry. TABLES
 * classifies ids by the Pw2Tables lists, and decode wraps ShareCodec.decode with it and no
 * aliases. FULL and SMALL are fixtures holding all layers; they round-trip through both encoders,
 * and pinned codes check that earlier output still decodes. Other tests cover placeholder ids,
 * refused content, alias chains and cycles, skipping unknown layers in hand-built payloads, PW1's
 * compression choice, the length limit in fits, and golombLength against what BitWriter writes.
 */
package de.synetra.justmoreparts.share;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.synetra.propwash.api.build.BuildSpec;
import de.synetra.propwash.api.build.PaintSpec;
import de.synetra.propwash.api.build.TuneSpec;
import de.synetra.propwash.api.part.AccessorySlot;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** PW2 and PW1 round trips, placeholders, aliases, compression choice and `fits`. */
class ShareCodecTest {

    /** Classifies ids by the PW2 catalog tables, so no host registry is needed. */
    static final ShareCodec.PartLookup TABLES = id -> Pw2Tables.KINDS.stream()
            .filter(kind -> Pw2Tables.parts(kind).contains(id.toString())).findFirst();

    /** Table ids, a literal namespace ("othermod") and a literal path with '_' (text mode 1). */
    static final BuildSpec BUILD = build("propwash:freestyle_5", "justmoreparts:stack_30_6s_60a", "othermod:m9999",
            Map.of(AccessorySlot.TOP, id("propwash:gripper"), AccessorySlot.BOTTOM, id("othermod:front_cam"),
                    AccessorySlot.FRONT, id("propwash:led_strip")));

    /** Every layer: palette, custom and repeated colours; each tune value form; deflatable OSD; UTF-8 name. */
    static final ShareContent FULL = new ShareContent(BUILD,
            Optional.of(new PaintSpec(Map.of("frame", 0x3FB950, "motors", 0x123456, "stack", 0x3FB950,
                    "accessories", 0x123456))),
            Optional.of(new TuneSpec(Map.of(
                    "rates.type", 3f, "rates.roll.rcRate", 1.5f, "pid.roll.p", 0.25f, "pid.roll.i", 0.125f,
                    "pid.roll.d", (float) Math.PI, "pid.pitch.p", -2.5f, "pid.yaw.p", 0.25f,
                    "pid.armMaxAngleDeg", -0.0f, "rates.roll.custom", 1e10f))),
            Optional.of(new ShareOsd(3, Pw2Tables.osdPreset("full"))),
            Optional.of("Flügel #5"));

    /** Repeats a colour and a value (palette references); its OSD is too short to deflate, so PW2 writes text. */
    static final ShareContent SMALL = new ShareContent(BUILD,
            Optional.of(new PaintSpec(Map.of("frame", 0x123456, "tpu", 0xF9801D, "motors", 0x123456))),
            Optional.of(new TuneSpec(Map.of("pid.roll.p", 45f, "pid.pitch.p", 45f))),
            Optional.of(new ShareOsd(1, "{\"q\":7}")),
            Optional.of("Quad 5"));

    // Codes written by this version: they must keep decoding, and SMALL keep encoding the same.
    static final String FULL_PW2 = "PW2zqgQUhLnKAQJu2dDYgztoeRlHRCBS4oOgrOXXD6UTxnPOyMsjRSFPKvn1D2iEc1u3sFyGZuNZ4gfKrOel"
            + "eMmAV3GFYCgIfqAbi4KvnG7enw93LYZ8TROgIWajtcopySyhiamOyKtZyaWaHwpa75CyTrqiQG52VGyHxytNXJfLCMhkXYU";
    /**
     * SMALL in PW2; its OSD is written as text, so this code does not depend on deflate and can
     * also be compared on encode.
     */
    static final String SMALL_PW2 = "PW22vzYTxWFOMy4Zzy9T6bnIa5zO635AKFeUi0lq0xJW7HaitpN6GT6zR0VCsrnBUPNJYCuDdsIzvfbWNH6";
    /**
     * SMALL in PW1, written with ShareCompression.NEVER as the encode check uses it; the dashes
     * only group characters and flags() strips them before Base32 decoding.
     */
    static final String SMALL_PW1 = "PW1-0401Y-ZR11D-K74SB-5EDT7-JV35B-WTG43-VKEHG-P6TTZ-6CR5Y-DKKBW-V30R8-011QQ-"
            + "8T35E-9PPYS-05DMW-KJE9S-086Q0-C9K61-FK6DJ-Z6DH5-YRK90-4568T-B7D5T-62V2Z-D1J04-2326S-SNYC9-N60R0-60010-"
            + "XKQ4T-BGE1J-Q4080-11QQ8-T35E9-PPYS0-9CSS6-YVKMB-XHP2V-82044-PRSB4-BXSQ8-WK9E0-5G01R-J6HBF-K00X2-8T5C2-"
            + "825T8-BY19P-J2ZGA-2810X-XJ4W9-278VQ-T1R6A-5TP2S-106NZ-QYH4R";

    static Identifier id(String text) {
        return Identifier.parse(text);
    }

    /**
     * Only frame, stack, motor and accessories vary; prop, video and battery are fixed ids shared
     * by all builds made here.
     */
    static BuildSpec build(String frame, String stack, String motor, Map<AccessorySlot, Identifier> accessories) {
        return new BuildSpec(id(frame), id(stack), id(motor), id("justmoreparts:p130_36_3b_bi"),
                id("propwash:digital_hd"), id("justmoreparts:b6s_1500"), accessories);
    }

    /**
     * No aliases, so ids are classified exactly as they were written.
     */
    static ShareDecoded decode(String code) {
        return ShareCodec.decode(code, TABLES, Map.of());
    }

    @Test
    void everyLayerRoundTripsInBothFormats() {
        // Map.of gives no iteration order, but each format is checked on its own, so the order
        // does not matter.
        Map<String, Function<ShareContent, String>> formats = Map.of("PW2", ShareCodec::encode,
                "PW1", ShareCodec::encodePw1);
        for (var format : formats.entrySet()) {
            for (ShareContent content : List.of(FULL, SMALL)) {
                String code = format.getValue().apply(content);
                ShareDecoded decoded = decode(code);
                String where = format.getKey() + " " + content.name();
                assertEquals(ShareStatus.OK, decoded.status(), where);
                assertEquals(content, decoded.require(), where);
                // The decoded layers must come in the same order that content.layers() yields.
                assertEquals(List.copyOf(content.layers()), decoded.layers(), where);
                // Only the two othermod ids in BUILD (the motor and the bottom accessory) are
                // unknown, in slot order; the other ids are found in the tables.
                assertEquals(List.of(id("othermod:m9999"), id("othermod:front_cam")), decoded.unknownParts(), where);
                assertEquals(List.of(), decoded.wrongKind(), where);
                assertEquals(List.of(), decoded.skipped(), where);
            }
        }
    }

    @Test
    void wireFormatStaysCompatible() {
        assertEquals(FULL, decode(FULL_PW2).require());
        assertEquals(SMALL, decode(SMALL_PW2).require());
        assertEquals(SMALL, decode(SMALL_PW1).require());
        // Deflate output may differ between zlib builds, so only uncompressed codes are pinned on encode.
        assertEquals(SMALL_PW2, ShareCodec.encode(SMALL));
        // PW1 is pinned with NEVER so that deflate plays no part in the expected text.
        assertEquals(SMALL_PW1, ShareCodec.encodePw1(SMALL, ShareCompression.NEVER));
    }

    @Test
    void placeholdersSurviveAndEncodeBack() {
        // PW2: catalog indices past the tables, each reported once (frame.100000 also starts the
        // frame with two zero bytes, which Base62 must keep).
        Identifier accessory = id("pw2.unknown:accessory.6");
        BuildSpec pw2 = new BuildSpec(id("pw2.unknown:frame.100000"), BUILD.stack(), BUILD.motor(), BUILD.prop(),
                BUILD.video(), BUILD.battery(), Map.of(AccessorySlot.TOP, accessory, AccessorySlot.BOTTOM, accessory));
        String code = ShareCodec.encode(ShareContent.of(pw2));
        ShareDecoded decoded = decode(code);
        assertEquals(pw2, decoded.require().build());
        assertEquals(List.of("part_index:frame.100000", "part_index:accessory.6"), decoded.skipped());
        assertTrue(decoded.unknownParts().containsAll(List.of(pw2.frame(), accessory)));
        // Re-encoding the decoded content gives the identical code, so placeholders go back to the
        // same indices.
        assertEquals(code, ShareCodec.encode(decoded.require()));

        // PW1: namespace indices past the table, each index reported once.
        BuildSpec pw1 = build("pw1.unknown.7:foo", "pw1.unknown.9:baz", "pw1.unknown.7:bar", Map.of());
        code = ShareCodec.encodePw1(ShareContent.of(pw1));
        decoded = decode(code);
        assertEquals(pw1, decoded.require().build());
        assertEquals(List.of("namespace:7", "namespace:9"), decoded.skipped());
        // unknownParts still lists each part in slot order, including both parts under namespace
        // 7.
        assertEquals(List.of(pw1.frame(), pw1.stack(), pw1.motor()), decoded.unknownParts());
        assertEquals(code, ShareCodec.encodePw1(decoded.require()));
    }

    @Test
    void unshareableContentIsRefused() {
        ShareContent badPaint = new ShareContent(BUILD, Optional.of(new PaintSpec(Map.of("wings", 1))),
                Optional.empty(), Optional.empty(), Optional.empty());
        // A path containing '/' must be refused by both encoders, just like the unknown paint key
        // "wings".
        ShareContent badPath = ShareContent.of(build("propwash:freestyle_5", "propwash:aio_20", "othermod:a/b", Map.of()));
        for (ShareContent content : List.of(badPaint, badPath)) {
            assertThrows(ShareException.class, () -> ShareCodec.encode(content));
            assertThrows(ShareException.class, () -> ShareCodec.encodePw1(content));
        }
        // A placeholder must not alias a real table entry, nor be written in a second form.
        for (String frame : List.of("pw2.unknown:frame.5", "pw2.unknown:frame.0100")) {
            // frame.5 would alias a real table entry, and frame.0100 is a second spelling of index
            // 100 with a leading zero; PW2 encoding must refuse both.
            ShareContent content = ShareContent.of(build(frame, "propwash:aio_20", "othermod:m9999", Map.of()));
            assertThrows(ShareException.class, () -> ShareCodec.encode(content), frame);
        }
    }

    @Test
    void aliasesMigrateRenamedPartsBeforeClassifying() {
        Map<Identifier, Identifier> aliases = new HashMap<>();
        aliases.put(id("justmoreparts:old_frame"), id("justmoreparts:mid_frame"));   // chain
        aliases.put(id("justmoreparts:mid_frame"), id("justmoreparts:fs_5_bash"));
        aliases.put(id("justmoreparts:loop_a"), id("justmoreparts:loop_b"));         // cycle
        aliases.put(id("justmoreparts:loop_b"), id("justmoreparts:loop_a"));
        // A frame in the battery slot is known but of the wrong kind.
        BuildSpec old = new BuildSpec(id("justmoreparts:old_frame"), id("justmoreparts:loop_a"), BUILD.motor(),
                BUILD.prop(), BUILD.video(), id("propwash:freestyle_5"), BUILD.accessories());
        // old_frame follows the chain two steps to fs_5_bash, while the loop_a/loop_b cycle ends
        // at loop_b after one step, so the decode finishes.
        ShareDecoded decoded = ShareCodec.decode(ShareCodec.encode(ShareContent.of(old)), TABLES, aliases);
        BuildSpec migrated = decoded.require().build();
        assertEquals(id("justmoreparts:fs_5_bash"), migrated.frame());
        assertEquals(id("justmoreparts:loop_b"), migrated.stack());
        // renamed holds an old-to-new pair only for slots whose id changed, in slot order.
        assertEquals(List.of(new PartAliases.Rename(old.frame(), migrated.frame()),
                new PartAliases.Rename(old.stack(), migrated.stack())), decoded.renamed());
        // loop_b is in no table, so the migrated stack is reported as unknown, ahead of the
        // othermod ids.
        assertEquals(List.of(migrated.stack(), id("othermod:m9999"), id("othermod:front_cam")), decoded.unknownParts());
        // freestyle_5 is a known frame, so in the battery slot it counts as the wrong kind rather
        // than as unknown.
        assertEquals(List.of(id("propwash:freestyle_5")), decoded.wrongKind());
    }

    @Test
    void unknownLayersAreSkipped() throws Exception {
        // PW2: one extension layer (number 7) carrying 3 bits.
        BitWriter bits = new BitWriter().bits(0b00001, 5);
        for (int i = 0; i < 6; i++) {
            bits.golomb(1, 4);
        }
        bits.golomb(0, 0).golomb(1, 0).golomb(2, 0).golomb(3, 6).bits(5, 3);
        ShareDecoded decoded = decode(ShareDecodeStatusTest.pw2(bits.toByteArray()));
        assertEquals(List.of("layer:7"), decoded.skipped());
        // The battery still decodes after the skipped layer, so reading resumed at the right bit.
        assertEquals(id(Pw2Tables.BATTERIES.get(0)), decoded.require().build().battery());

        // PW1: a block for layer bit 5 after the parts block.
        byte[] parts = ShareCodec.payload(ShareContent.of(BUILD));
        // The first byte of the parts payload is replaced by a varint with bits 0 and 5 set (1 |
        // 32 = 33), and a three-byte block for layer 5 is appended after the parts.
        byte[] body = new ByteWriter().varint(1 | 1 << 5).bytes(Arrays.copyOfRange(parts, 1, parts.length))
                .block(new byte[] {1, 2, 3}).toByteArray();
        decoded = decode(ShareDecodeStatusTest.pw1(1, 0, body));
        assertEquals(List.of("layer:5"), decoded.skipped());
        // The parts block still decodes intact around the skipped block.
        assertEquals(BUILD, decoded.require().build());
    }

    @Test
    void pw1CompressionFollowsTheHint() throws Exception {
        ShareContent parts = ShareContent.of(build("propwash:freestyle_5", "propwash:aio_20", "justmoreparts:m2207_1950",
                Map.of()));
        String auto = ShareCodec.encodePw1(parts);
        String always = ShareCodec.encodePw1(parts, ShareCompression.ALWAYS);
        // AUTO keeps the raw body when deflate does not make it smaller; ALWAYS deflates anyway.
        assertEquals(ShareCodec.encodePw1(parts, ShareCompression.NEVER), auto);
        assertEquals(0, flags(auto));
        assertEquals(1, flags(always));
        // For this small body the deflated form is longer, which is why AUTO kept the raw one.
        assertTrue(always.length() > auto.length());
        assertEquals(parts, decode(auto).require());
        assertEquals(parts, decode(always).require());
        // A large OSD deflates well, so AUTO takes the compressed body.
        String fullAuto = ShareCodec.encodePw1(FULL);
        String fullNever = ShareCodec.encodePw1(FULL, ShareCompression.NEVER);
        assertEquals(1, flags(fullAuto));
        assertEquals(0, flags(fullNever));
        assertTrue(fullAuto.length() < fullNever.length());
        // For FULL, AUTO picks the deflated body and gives the same code as ALWAYS.
        assertEquals(fullAuto, ShareCodec.encodePw1(FULL, ShareCompression.ALWAYS));
    }

    @Test
    void fitsAgreesWithTheDecodeLimit() {
        // 4000 characters is the largest accepted length, and null does not fit.
        assertTrue(ShareCodec.fits("x".repeat(4000)));
        assertTrue(!ShareCodec.fits("x".repeat(4001)) && !ShareCodec.fits(null));
        String fits = ShareCodec.encodePw1(FULL);
        String tooLong = ShareCodec.encodePw1(FULL, ShareCompression.NEVER);
        assertTrue(ShareCodec.fits(fits));
        assertEquals(ShareStatus.OK, decode(fits).status());
        assertTrue(!ShareCodec.fits(tooLong));
        // The raw PW1 form of FULL is over the limit, and decode reports TOO_LONG for exactly the
        // code that fits rejects.
        assertEquals(ShareStatus.TOO_LONG, decode(tooLong).status());
    }

    @Test
    void golombLengthMatchesTheWrittenBits() throws Exception {
        // writeOsd picks deflate or text by these lengths, so a mismatch would not show in round trips.
        for (int k = 0; k <= 8; k++) {
            // Values include 0, the 255/256 and 65,535 edges, 2^40, and values near the top of the
            // long range for each k.
            for (long value : new long[] {0, 1, 2, 3, 7, 8, 100, 255, 256, 65_535, 1L << 40, Long.MAX_VALUE - (1L << k)}) {
                byte[] data = new BitWriter().golomb(value, k).toByteArray();
                BitReader in = new BitReader(data, data.length);
                assertEquals(value, in.golomb(k));
                // Bits consumed are the bytes written times 8 minus what is left unread, so the
                // padding in the last byte is excluded before the comparison with golombLength.
                assertEquals(BitWriter.golombLength(value, k), 8L * data.length - in.remaining(), value + "/" + k);
            }
        }
    }

    private static int flags(String pw1) throws Exception {
        // substring(4) drops the "PW1-" prefix and the dashes are removed; byte 1 of the decoded
        // bytes is read as the compression flag, 0 for raw and 1 for deflated.
        return Base32.decode(pw1.substring(4).replace("-", ""))[1];
    }
}
