/*
 * Checks that the share decoder reports one specific ShareStatus, and no layers, for each kind of
 * damaged PW1 or PW2 code, and that codes mangled by pasting still decode. The pw2 and pw1 helpers
 * rebuild frames by hand with a correct checksum, so a damaged payload reaches the payload checks
 * instead of failing at the CRC. pw2Parts starts raw PW2 payload bits for hand-made bodies, and
 * damaged derives its other cases from valid encodings of SMALL.
 */
package de.synetra.justmoreparts.share;

import static de.synetra.justmoreparts.share.ShareCodecTest.SMALL;
import static de.synetra.justmoreparts.share.ShareCodecTest.decode;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** Each ShareStatus for its damaged input, in the formats where it can occur, and the input limits. */
class ShareDecodeStatusTest {

    /** A PW2 code around {@code payload}, with a valid checksum. */
    static String pw2(byte[] payload) {
        CRC32 crc = new CRC32();
        crc.update(payload);
        byte[] frame = Arrays.copyOf(payload, payload.length + 2);
        // PW2 keeps only the low 16 bits of the CRC32, high byte first; a CRC of 0x1A2B3C4D
        // appends the bytes 0x3C and 0x4D.
        frame[payload.length] = (byte) (crc.getValue() >>> 8);
        frame[payload.length + 1] = (byte) crc.getValue();
        return "PW2" + Base62.encode(frame);
    }

    /** A PW1 code with the given frame header around {@code body}, with a valid CRC. */
    static String pw1(int version, int flags, byte[] body) {
        // The CRC covers the version and flags bytes as well as the body, so pw1(2, 0, body)
        // differs from a valid code only in the version it declares.
        byte[] head = new ByteWriter().u8(version).u8(flags).bytes(body).toByteArray();
        CRC32 crc = new CRC32();
        crc.update(head);
        return "PW1-" + Base32.encode(new ByteWriter().bytes(head).u32(crc.getValue()).toByteArray());
    }

    /** Bits of a PW2 payload up to the end of the parts layer: flags, first table entries, no accessories. */
    private static BitWriter pw2Parts(int flags) {
        // Five flag bits, six table entries written as golomb(1, 4), then golomb(0, 0) for the
        // empty accessory list; callers append the rest of the layer to the returned writer.
        BitWriter out = new BitWriter().bits(flags, 5);
        for (int i = 0; i < 6; i++) {
            out.golomb(1, 4);
        }
        return out.golomb(0, 0);
    }

    private static String changed(String code, int at) {
        char c = code.charAt(at);
        // A '2' becomes '3' and any other character becomes '2', so the code always changes at
        // that position and keeps its length.
        return code.substring(0, at) + (c == '2' ? '3' : '2') + code.substring(at + 1);
    }

    static Stream<Arguments> damaged() throws Exception {
        String pw2 = ShareCodec.encode(SMALL);
        // The PW2 prefix has no separator, so substring(3) leaves the Base62 text; the last two
        // frame bytes are the checksum, which the next line strips.
        byte[] frame2 = Base62.decode(pw2.substring(3));
        byte[] payload2 = Arrays.copyOf(frame2, frame2.length - 2);
        byte[] payload1 = ShareCodec.payload(SMALL);
        String pw1 = ShareCodec.encodePw1(SMALL);
        // "PW2" plus 3998 digits makes 4001 characters, one past the 4000 that the TOO_LARGE case
        // reaches. Damaged payloads are rewrapped by pw2 or pw1 so their checksums match and the
        // payload error is reported instead of CHECKSUM; only the two changed() cases break a
        // valid checksum.
        return Stream.of(
                Arguments.of(ShareStatus.EMPTY, null),
                Arguments.of(ShareStatus.EMPTY, ""),
                Arguments.of(ShareStatus.EMPTY, " \t\n\u00A0\u2007 "),
                Arguments.of(ShareStatus.INVALID_PREFIX, "hello"),
                Arguments.of(ShareStatus.INVALID_PREFIX, "PW0-ABCDE"),
                Arguments.of(ShareStatus.INVALID_PREFIX, "PWX-ABCDE"),
                Arguments.of(ShareStatus.UNSUPPORTED_VERSION, "PW3-ABCDE"),
                Arguments.of(ShareStatus.UNSUPPORTED_VERSION, "pw9abc"),
                Arguments.of(ShareStatus.UNSUPPORTED_VERSION, pw1(2, 0, payload1)),
                Arguments.of(ShareStatus.UNSUPPORTED_VERSION, pw1(1, 2, payload1)),
                Arguments.of(ShareStatus.BAD_CHARACTER, "PW2abc_def"),
                Arguments.of(ShareStatus.BAD_CHARACTER, "PW1-ABCDU"),
                // The hard limit applies to the raw input, before whitespace goes.
                Arguments.of(ShareStatus.TOO_LONG, " ".repeat(65_537)),
                Arguments.of(ShareStatus.TOO_LONG, "PW2" + "1".repeat(3998)),
                // 4000 characters pass the length check but make a frame over 2500 bytes.
                Arguments.of(ShareStatus.TOO_LARGE, "PW2" + "1".repeat(3997)),
                Arguments.of(ShareStatus.TOO_LARGE, pw1(1, 1, ShareCodec.deflate(new byte[20_000], null))),
                Arguments.of(ShareStatus.TRUNCATED, "PW2"),
                Arguments.of(ShareStatus.TRUNCATED, "PW21"),
                Arguments.of(ShareStatus.TRUNCATED, "PW1-00000-000"),
                Arguments.of(ShareStatus.TRUNCATED, pw2(Arrays.copyOf(payload2, payload2.length / 2))),
                // Lengths past the input end are refused before anything is allocated.
                Arguments.of(ShareStatus.TRUNCATED,
                        pw2(pw2Parts(0b00100).golomb(0, 0).bit(true).golomb(Integer.MAX_VALUE - 1L, 8).toByteArray())),
                Arguments.of(ShareStatus.TRUNCATED, pw1(1, 0, new ByteWriter().varint(1).varint(Integer.MAX_VALUE).toByteArray())),
                Arguments.of(ShareStatus.TRUNCATED, pw1(1, 0, Arrays.copyOf(payload1, payload1.length / 2))),
                Arguments.of(ShareStatus.CHECKSUM, changed(pw2, pw2.length() - 1)),
                Arguments.of(ShareStatus.CHECKSUM, changed(pw1, 10)),
                Arguments.of(ShareStatus.CORRUPT, pw2(new byte[10])),
                Arguments.of(ShareStatus.CORRUPT, pw2(Arrays.copyOf(payload2, payload2.length + 1))),
                Arguments.of(ShareStatus.CORRUPT, pw2(pw2Parts(0b01000).golomb(1, 2).golomb(0, 0).bits(0b11111, 5)
                        .bits(Float.floatToRawIntBits(Float.NaN), 32).golomb(0, 0).toByteArray())),
                Arguments.of(ShareStatus.CORRUPT, pw1(1, 0, new ByteWriter().varint(2).block(new byte[2]).toByteArray())),
                Arguments.of(ShareStatus.CORRUPT, pw1(1, 0, Arrays.copyOf(payload1, payload1.length + 1))),
                Arguments.of(ShareStatus.CORRUPT, pw1(1, 1, new byte[] {-1, -1, -1})));
    }

    @ParameterizedTest
    @MethodSource("damaged")
    void damagedInputGetsItsStatus(ShareStatus expected, String code) {
        ShareDecoded decoded = decode(code);
        assertEquals(expected, decoded.status());
        // A failed decode must also leave the layer list empty, so a decode that stops partway
        // returns no partly read layers.
        assertEquals(List.of(), decoded.layers());
    }

    @Test
    void pastedCodesStillDecode() {
        String pw2 = ShareCodec.encode(SMALL);
        String pw1 = ShareCodec.encodePw1(SMALL);
        // Each variant must give back SMALL: a lowercase prefix, a dash and non-breaking or figure
        // spaces inside the PW2 text, 20,000 trailing spaces, a lowercased PW1 code, and PW1
        // dashes replaced by runs of whitespace.
        List<String> pasted = List.of(
                "pw2" + pw2.substring(3),
                pw2.substring(0, 3) + "-\u00A0" + pw2.substring(3, 9) + "\n-" + pw2.substring(9),
                // Past 4000 characters raw, but within the limit once the whitespace is gone.
                pw2 + " ".repeat(20_000),
                pw1.toLowerCase(Locale.ROOT),
                pw1.replace("-", " \u2007\t"));
        for (String code : pasted) {
            // strip() only shortens the failure message; the decoder gets the raw text, trailing
            // spaces included.
            assertEquals(SMALL, decode(code).require(), code.strip());
        }
    }
}
