package de.synetra.justmoreparts.share;

import java.util.Arrays;

/** Bit-Schreiber des PW2-Formats, höchstes Bit zuerst. */
final class BitWriter {
    private byte[] data = new byte[64];
    private long size;

    /** Ein einzelnes Bit. */
    BitWriter bit(boolean value) {
        int index = (int) (size >>> 3);
        if (index == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        if (value) {
            data[index] |= (byte) (0x80 >>> (size & 7));
        }
        size++;
        return this;
    }

    /** Die unteren {@code count} Bits von {@code value}, höchstes zuerst. */
    BitWriter bits(long value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            bit(((value >>> i) & 1L) != 0L);
        }
        return this;
    }

    /** Ganze Bytes, je 8 Bit. */
    BitWriter bytes(byte[] bytes) {
        for (byte b : bytes) {
            bits(b & 0xFF, 8);
        }
        return this;
    }

    /**
     * Exp-Golomb der Ordnung {@code k}: für {@code w = value + 2^k} erst so viele Nullen,
     * wie {@code w} Bits über {@code k + 1} hat, dann {@code w} selbst.
     */
    BitWriter golomb(long value, int k) {
        long w = shifted(value, k);
        int width = 64 - Long.numberOfLeadingZeros(w);
        return bits(0L, width - k - 1).bits(w, width);
    }

    /** Bitlänge von {@link #golomb(long, int)} für dieselben Werte. */
    static long golombLength(long value, int k) {
        int width = 64 - Long.numberOfLeadingZeros(shifted(value, k));
        return 2L * width - k - 1;
    }

    /** Alle Bits, das letzte Byte mit Nullbits aufgefüllt. */
    byte[] toByteArray() {
        return Arrays.copyOf(data, (int) ((size + 7) >>> 3));
    }

    private static long shifted(long value, int k) {
        // w = value + 2^k must stay a positive long.
        if (value < 0L || value > Long.MAX_VALUE - (1L << k)) {
            throw new IllegalArgumentException("golomb value out of range: " + value);
        }
        return value + (1L << k);
    }
}
