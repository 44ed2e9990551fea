package de.synetra.justmoreparts.share;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Byte-Schreiber des PW1-Formats: Ganzzahlen big-endian, Varints als LEB128. */
final class ByteWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Ein Byte (die unteren 8 Bit). */
    ByteWriter u8(int value) {
        out.write(value & 0xFF);
        return this;
    }

    /** Zwei Bytes, big-endian. */
    ByteWriter u16(int value) {
        return u8(value >>> 8).u8(value);
    }

    /** Vier Bytes, big-endian (die unteren 32 Bit). */
    ByteWriter u32(long value) {
        return u8((int) (value >>> 24)).u8((int) (value >>> 16)).u8((int) (value >>> 8)).u8((int) value);
    }

    /** Vorzeichenloses LEB128: 7 Bit je Byte, niedrigste zuerst. */
    ByteWriter varint(long value) {
        // The value is taken as unsigned, so the loop ends after at most ten bytes.
        while ((value & ~0x7FL) != 0L) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
        return this;
    }

    /** Zigzag-kodiert, dann als Varint: 0, -1, 1, -2 werden 0, 1, 2, 3. */
    ByteWriter zigzag(long value) {
        return varint((value << 1) ^ (value >> 63));
    }

    /** IEEE-754-Bits, big-endian. */
    ByteWriter f32(float value) {
        return u32(Float.floatToRawIntBits(value) & 0xFFFF_FFFFL);
    }

    /** UTF-8-Text mit vorangestellter Byte-Länge. */
    ByteWriter str(String text) {
        return block(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Rohe Bytes ohne Länge. */
    ByteWriter bytes(byte[] data) {
        out.write(data, 0, data.length);
        return this;
    }

    /** Varint-Länge, dann die Bytes. */
    ByteWriter block(byte[] data) {
        return varint(data.length).bytes(data);
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }
}
