package de.synetra.justmoreparts.share;

/** Bit-Leser des PW2-Formats über die ersten {@code length} Bytes, höchstes Bit zuerst. */
final class BitReader {
    private final byte[] data;
    private final long end;
    private long pos;

    BitReader(byte[] data, int length) {
        this.data = data;
        this.end = 8L * length;
    }

    boolean bit() throws ShareFormatException {
        if (pos >= end) {
            throw new ShareFormatException(ShareStatus.TRUNCATED);
        }
        boolean value = (data[(int) (pos >>> 3)] & (0x80 >>> (pos & 7))) != 0;
        pos++;
        return value;
    }

    /** {@code count} Bits (höchstens 63) als Zahl. */
    long bits(int count) throws ShareFormatException {
        if (count > remaining()) {
            throw new ShareFormatException(ShareStatus.TRUNCATED);
        }
        long value = 0L;
        for (int i = 0; i < count; i++) {
            value = (value << 1) | (bit() ? 1L : 0L);
        }
        return value;
    }

    /** Exp-Golomb der Ordnung {@code k}, wie {@link BitWriter#golomb(long, int)} ihn schreibt. */
    long golomb(int k) throws ShareFormatException {
        int zeros = 0;
        while (!bit()) {
            zeros++;
            // w = 1 followed by zeros + k bits must fit a positive long.
            if (zeros + k > 62) {
                throw new ShareFormatException(ShareStatus.CORRUPT);
            }
        }
        int width = zeros + k;
        long w = (1L << width) | bits(width);
        return w - (1L << k);
    }

    /** Wie {@link #golomb(int)}, aber höchstens {@code max}. */
    int golombInt(int k, int max) throws ShareFormatException {
        long value = golomb(k);
        if (value > max) {
            throw new ShareFormatException(ShareStatus.CORRUPT);
        }
        return (int) value;
    }

    /** Überspringt {@code bits} Bits. */
    void skip(long bits) throws ShareFormatException {
        if (bits < 0L || bits > remaining()) {
            throw new ShareFormatException(ShareStatus.TRUNCATED);
        }
        pos += bits;
    }

    /** Noch ungelesene Bits. */
    long remaining() {
        return end - pos;
    }

    /** Ob nur noch Füllbits übrig sind: weniger als 8, alle null. */
    boolean paddingOnly() {
        if (remaining() >= 8) {
            return false;
        }
        for (long at = pos; at < end; at++) {
            if ((data[(int) (at >>> 3)] & (0x80 >>> (at & 7))) != 0) {
                return false;
            }
        }
        return true;
    }
}
