package de.synetra.justmoreparts.share;

/** Crockford-Base32 des PW1-Formats: 5 Bit je Zeichen, höchstes Bit zuerst. */
final class Base32 {
    private Base32() {}

    /** Kodiert die Bytes; das letzte Zeichen wird mit Nullbits aufgefüllt. */
    static String encode(byte[] data) {
        StringBuilder out = new StringBuilder((data.length * 8 + 4) / 5);
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                out.append(ShareTables.ALPHABET.charAt((buffer >>> bits) & 0x1F));
            }
        }
        if (bits > 0) {
            // The remaining bits move to the top of the last character.
            out.append(ShareTables.ALPHABET.charAt((buffer << (5 - bits)) & 0x1F));
        }
        return out.toString();
    }

    /** Gruppen zu {@link ShareTables#GROUP_LENGTH} Zeichen, durch '-' getrennt. */
    static String group(String text) {
        StringBuilder out = new StringBuilder(text.length() + text.length() / ShareTables.GROUP_LENGTH);
        for (int i = 0; i < text.length(); i++) {
            if (i > 0 && i % ShareTables.GROUP_LENGTH == 0) {
                out.append('-');
            }
            out.append(text.charAt(i));
        }
        return out.toString();
    }

    /** Dekodiert Großbuchstaben-Text ohne Striche; übrige Füllbits fallen weg. */
    static byte[] decode(CharSequence text) throws ShareFormatException {
        byte[] out = new byte[text.length() * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int size = 0;
        for (int i = 0; i < text.length(); i++) {
            int value = ShareTables.ALPHABET.indexOf(text.charAt(i));
            if (value < 0) {
                throw new ShareFormatException(ShareStatus.BAD_CHARACTER);
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out[size++] = (byte) (buffer >>> bits);
            }
        }
        return out;
    }
}
