package de.synetra.justmoreparts.share;

/**
 * Base62 des PW2-Formats über {@link Pw2Tables#ALPHABET}: die Bytes als eine große Zahl,
 * jedes führende Nullbyte als führende '0', damit das Dekodieren genau dieselben Bytes liefert.
 */
final class Base62 {
    private static final int BASE = 62;

    private Base62() {}

    static String encode(byte[] data) {
        int zeros = 0;
        while (zeros < data.length && data[zeros] == 0) {
            zeros++;
        }
        // Digits of the number, least significant first; 256 < 62^1.35, so 7 digits per 5 bytes
        // suffice.
        int[] digits = new int[(data.length - zeros) * 7 / 5 + 1];
        int length = 0;
        for (int i = zeros; i < data.length; i++) {
            int carry = data[i] & 0xFF;
            for (int j = 0; j < length; j++) {
                carry += digits[j] << 8;
                digits[j] = carry % BASE;
                carry /= BASE;
            }
            while (carry > 0) {
                digits[length++] = carry % BASE;
                carry /= BASE;
            }
        }
        StringBuilder out = new StringBuilder(zeros + length);
        out.repeat('0', zeros);
        for (int j = length - 1; j >= 0; j--) {
            out.append(Pw2Tables.ALPHABET.charAt(digits[j]));
        }
        return out.toString();
    }

    static byte[] decode(CharSequence text) throws ShareFormatException {
        int zeros = 0;
        while (zeros < text.length() && text.charAt(zeros) == '0') {
            zeros++;
        }
        // Bytes of the number, least significant first; each character adds under six bits.
        int[] bytes = new int[(text.length() - zeros) * 6 / 8 + 1];
        int length = 0;
        for (int i = zeros; i < text.length(); i++) {
            int carry = Pw2Tables.ALPHABET.indexOf(text.charAt(i));
            if (carry < 0) {
                throw new ShareFormatException(ShareStatus.BAD_CHARACTER);
            }
            for (int j = 0; j < length; j++) {
                carry += bytes[j] * BASE;
                bytes[j] = carry & 0xFF;
                carry >>>= 8;
            }
            while (carry > 0) {
                bytes[length++] = carry & 0xFF;
                carry >>>= 8;
            }
        }
        byte[] out = new byte[zeros + length];
        for (int j = 0; j < length; j++) {
            out[zeros + j] = (byte) bytes[length - 1 - j];
        }
        return out;
    }
}
