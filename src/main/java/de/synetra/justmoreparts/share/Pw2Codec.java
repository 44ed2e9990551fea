/*
 * Serializes a build share (six fixed part slots, optional accessories, paint, tune, OSD and name
 * layers) into a compact bit stream, appends a 16-bit CRC32-derived checksum and Base62-encodes it
 * behind a prefix; decode reverses this. Encoder and decoder must write and read fields in exactly
 * the same order, since the stream carries no field tags. Paint and tune each keep a per-layer
 * "seen" list that both sides grow identically, so a repeated value can be sent as a short
 * back-reference. Decoding records tolerated oddities in the parsed result's skipped list and
 * rejects anything inconsistent as a format error before handing over to ShareCodec.finish.
 */
package de.synetra.justmoreparts.share;

import de.synetra.propwash.api.build.BuildSpec;
import de.synetra.propwash.api.build.PaintSpec;
import de.synetra.propwash.api.build.TuneSpec;
import de.synetra.propwash.api.part.AccessorySlot;
import de.synetra.propwash.api.part.PartKind;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import net.minecraft.resources.Identifier;

/** Bit-level PW2 encoder/decoder. Order: part[6], accessories[], paint, tune, OSD, name, extension[]. */
final class Pw2Codec {
    /**
     * Divisor for each scale code in tune values: code 2 means the stored integer is the value
     * times 100.
     */
    private static final double[] SCALES = {1, 10, 100, 1000};
    /**
     * Order in which encodeable scales are tried; the first exact match wins, so 0.1f uses scale 1
     * (q=1) rather than scale 2.
     */
    private static final int[] SCALE_ORDER = {0, 1, 2, 3};
    private Pw2Codec() {}

    /**
     * Stream layout: five header flags, the part references, then only the layers whose flags are
     * set, in flag order.
     */
    static String encode(ShareContent content) {
        BitWriter out = new BitWriter();
        // The fifth flag marks trailing extension layers; this encoder never writes any, though
        // decode can skip them.
        out.bit(content.paint().isPresent()).bit(content.tune().isPresent()).bit(content.osd().isPresent())
                .bit(content.name().isPresent()).bit(false);
        writeParts(out, content.build());
        content.paint().ifPresent(paint -> writePaint(out, paint));
        content.tune().ifPresent(tune -> writeTune(out, tune));
        content.osd().ifPresent(osd -> writeOsd(out, osd));
        content.name().ifPresent(name -> writeText(out, name));
        byte[] payload = out.toByteArray();
        byte[] frame = new byte[payload.length + Pw2Tables.CHECKSUM_BYTES];
        System.arraycopy(payload, 0, frame, 0, payload.length);
        // The checksum covers only the payload bytes; it is appended high byte first, matching how
        // decode reassembles it.
        int check = checksum(payload, payload.length);
        frame[payload.length] = (byte) (check >>> 8);
        frame[payload.length + 1] = (byte) check;
        return Pw2Tables.PREFIX + Base62.encode(frame);
    }

    /**
     * Keeps only the low 16 bits of the CRC32, so it fits the two trailing frame bytes.
     */
    private static int checksum(byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        return (int) (crc.getValue() & 0xffff);
    }

    // ---- Encode ----

    private static void writeParts(BitWriter out, BuildSpec build) {
        writeRef(out, PartKind.FRAME, build.frame());
        writeRef(out, PartKind.STACK, build.stack());
        writeRef(out, PartKind.MOTOR, build.motor());
        writeRef(out, PartKind.PROP, build.prop());
        writeRef(out, PartKind.VIDEO, build.video());
        writeRef(out, PartKind.BATTERY, build.battery());
        // Every accessory slot is validated before any accessory bits are written, so an unknown
        // slot aborts encoding rather than being dropped.
        for (AccessorySlot slot : build.accessories().keySet())
            if (!ShareTables.ACCESSORY_SLOTS.contains(slot))
                throw new ShareException("justmoreparts.share.error.accessory_slot", slot.key());
        // Accessories are written in ACCESSORY_SLOTS order as a count followed by (slot index,
        // part reference) pairs; decode maps the index back through the same list.
        List<AccessorySlot> used = new ArrayList<>();
        for (AccessorySlot slot : ShareTables.ACCESSORY_SLOTS) if (build.accessory(slot).isPresent()) used.add(slot);
        out.golomb(used.size(), 0);
        for (AccessorySlot slot : used) {
            out.golomb(ShareTables.accessoryIndex(slot), 0);
            writeRef(out, PartKind.ACCESSORY, build.accessory(slot).orElseThrow());
        }
    }

    private static void writeRef(BitWriter out, PartKind kind, Identifier id) {
        List<String> table = Pw2Tables.parts(kind);
        String namespace = id.getNamespace(), path = id.getPath();
        // An id in the unknown namespace is a placeholder that decode produced for a table index
        // beyond this table; it is re-sent as that index. Example: table size 5 and path
        // "{kind}.7" writes 7, which decodes back to the same id.
        if (namespace.equals(Pw2Tables.UNKNOWN_NAMESPACE)) {
            long value = unknownValue(kind, path);
            // unknownValue returns -1 for a malformed path, and any value inside 1..table.size
            // would decode as a real table entry, so both are refused.
            if (value <= table.size()) throw new ShareException("justmoreparts.share.error.part_id", id.toString());
            out.golomb(value, Pw2Tables.K_PART); return;
        }
        int index = table.indexOf(id.toString());
        // Known parts are sent as their 1-based table position; 0 is reserved for a literal
        // namespace and path.
        if (index >= 0) { out.golomb(index + 1L, Pw2Tables.K_PART); return; }
        // The path is validated before the namespace, so an id bad in both reports the part_id
        // error.
        if (!ShareTables.validPath(path)) throw new ShareException("justmoreparts.share.error.part_id", id.toString());
        if (!ShareTables.validNamespace(namespace)) throw new ShareException("justmoreparts.share.error.namespace", id.toString());
        out.golomb(0, Pw2Tables.K_PART); writeText(out, namespace); writeText(out, path);
    }

    /**
     * Returns -1 unless the path is the kind key, a dot and a canonical decimal integer.
     */
    private static long unknownValue(PartKind kind, String path) {
        String head = Pw2Tables.kindKey(kind) + ".";
        if (!path.startsWith(head)) return -1;
        String digits = path.substring(head.length());
        // Canonical decimal only: the path is exactly `{kind}.{value}` with no
        // leading zeros and within int range, so a path value re-serializes to
        // the identical Identifier (canonical round-trip).
        if (digits.isEmpty() || digits.length() > 10 || digits.startsWith("0")
                || digits.chars().anyMatch(c -> c < '0' || c > '9')) return -1;
        long value = Long.parseLong(digits);
        // Values above int range are rejected because decode reads references with golombInt
        // capped at Integer.MAX_VALUE.
        return value <= Integer.MAX_VALUE ? value : -1;
    }

    private static void writePaint(BitWriter out, PaintSpec paint) {
        // Reject unknown slots before any paint bits are written.
        for (String slot : paint.colors().keySet())
            if (ShareTables.paintBit(slot) < 0) throw new ShareException("justmoreparts.share.error.paint_slot", slot);
        // Length is one past the last present slot, so trailing absent slots cost nothing; slots 0
        // and 2 present give length 3 and presence bits 1,0,1.
        int length = 0;
        for (int i = 0; i < ShareTables.PAINT_SLOTS.size(); i++)
            if (paint.color(ShareTables.PAINT_SLOTS.get(i)).isPresent()) length = i + 1;
        out.golomb(length, Pw2Tables.K_PAINT_SLOTS);
        for (int i = 0; i < length; i++) out.bit(paint.color(ShareTables.PAINT_SLOTS.get(i)).isPresent());
        // Earlier colors of THIS paint layer form a shared palette: a present color
        // either repeats one of them (palette reference) or is included in full.
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            var color = paint.color(ShareTables.PAINT_SLOTS.get(i));
            if (color.isEmpty()) continue;
            int rgb = color.get() & 0xffffff;
            // The very first present color has no reuse flag, because there is nothing to refer
            // back to; afterwards a 0 bit means palette reference and 1 means new color.
            if (!seen.isEmpty()) {
                int palette = seen.indexOf(rgb);
                out.bit(palette < 0);
                // Only distinct colors enter the palette, so its indices stay unique and the
                // reference width depends on how many distinct colors came before.
                if (palette >= 0) { out.bits(palette, indexBits(seen.size())); continue; }
            }
            seen.add(rgb);
            int index = Pw2Tables.COLORS.indexOf(rgb);
            // For a new color, 0 is followed by a Golomb index into the shared COLORS table and 1
            // by the raw 24-bit RGB.
            out.bit(index < 0);
            if (index >= 0) out.golomb(index, Pw2Tables.K_COLOR);
            else out.bits(rgb, 24);
        }
    }

    /**
     * Bits needed to address count entries: 1 gives 0 bits, 2 gives 1, 3 or 4 give 2, 5 gives 3.
     */
    private static int indexBits(int count) { return count <= 1 ? 0 : 32 - Integer.numberOfLeadingZeros(count - 1); }

    private static void writeTune(BitWriter out, TuneSpec tune) {
        // Only shared keys are exported: keys with a table index first (in index order),
        // then all other shared keys literally (in lexicographic order).
        List<Map.Entry<String, Float>> indexed = new ArrayList<>();
        List<Map.Entry<String, Float>> literal = new ArrayList<>();
        for (var entry : tune.values().entrySet()) {
            if (!ShareTables.sharedTuneKey(entry.getKey())) continue;
            (Pw2Tables.tuneIndex(entry.getKey()) > 0 ? indexed : literal).add(entry);
        }
        // Sorting by index lets each key be written as a gap from the previous index; indices 2, 3
        // and 7 are written as gaps 1, 0 and 3.
        indexed.sort(Comparator.comparingInt(e -> Pw2Tables.tuneIndex(e.getKey())));
        literal.sort(Map.Entry.comparingByKey());
        // Tune layer reference palette: a later value with the same raw float bits
        // is written as a reference to the earlier one.
        List<Integer> seen = new ArrayList<>();
        // The indexed and literal groups share one seen list, so a value in a literal entry can
        // refer back to one from an indexed entry.
        out.golomb(indexed.size(), Pw2Tables.K_TUNE_COUNT);
        int previous = 0;
        for (var entry : indexed) {
            int index = Pw2Tables.tuneIndex(entry.getKey());
            out.golomb(index - previous - 1L, Pw2Tables.K_TUNE_GAP);
            previous = index;
            writeValue(out, entry.getValue(), seen);
        }
        // Literal entries carry their key text in full, in sorted key order.
        out.golomb(literal.size(), 0);
        for (var entry : literal) {
            writeText(out, entry.getKey());
            writeValue(out, entry.getValue(), seen);
        }
    }

    private static void writeValue(BitWriter out, float value, List<Integer> seen) {
        // Matching is on raw bits, so 0.0f and -0.0f are distinct palette entries.
        int raw = Float.floatToRawIntBits(value);
        int at = seen.indexOf(raw);
        // Prefix 110 marks a palette reference; references are not added to seen, and decode
        // mirrors that.
        if (at >= 0) { out.bits(6, 3); out.bits(at, indexBits(seen.size())); return; }
        seen.add(raw);
        // Prefixes as decode reads them: 0 is scale 0, 10 is scale 2, 1110 is scale 1, 11110 is
        // scale 3, 11111 is a raw float.
        for (int scale : SCALE_ORDER) {
            long q = scaled(value, scale);
            if (q == Long.MIN_VALUE) continue;
            switch (scale) {
                case 0 -> out.bits(0, 1);
                case 1 -> out.bits(0x0e, 4);
                case 2 -> out.bits(2, 2);
                default -> out.bits(0x1e, 5);
            }
            // Zigzag mapping keeps small magnitudes short: 3 becomes 6, and -3 becomes 5.
            out.golomb(q >= 0 ? 2 * q : -2 * q - 1, Pw2Tables.K_VALUE);
            return;
        }
        // Reached when no scale reproduces the exact bits, for example -0.0f, non-finite values,
        // or 1.0e-5f.
        out.bits(31, 5); // raw 32-bit float literal
        out.bits(raw & 0xffff_ffffL, 32);
    }

    /** Only exact scaled integers are valid; all other floats use the exact literal. */
    static long scaled(float value, int scale) {
        // Long.MIN_VALUE is the "no exact fit" sentinel; a real q is always below 2^31 in
        // magnitude, so it cannot collide.
        if (!Float.isFinite(value)) return Long.MIN_VALUE;
        double factor = SCALES[scale];
        double product = value * factor;
        // Guards the rounding below against products outside int range.
        if (Math.abs(product) >= Integer.MAX_VALUE + 0.5) return Long.MIN_VALUE;
        long q = Math.round(product);
        if (Math.abs(q) >= (1L << 31)) return Long.MIN_VALUE;
        float back = (float) (q / factor);
        // Accepts q only if dividing back reproduces identical float bits; 1.5f at scale 0 rounds
        // to 2, fails, and then succeeds at scale 1 with q=15.
        return Float.floatToRawIntBits(back) == Float.floatToRawIntBits(value) ? q : Long.MIN_VALUE;
    }

    private static void writeOsd(BitWriter out, ShareOsd osd) {
        // Versions are stored minus one, so version 1 costs a single bit.
        out.golomb(osd.version() - 1L, 0);
        byte[] text = osd.json().getBytes(StandardCharsets.UTF_8);
        byte[] packed = ShareCodec.deflate(text, Pw2Tables.OSD_DICTIONARY);
        // The deflated form is chosen only when its exact bit cost, length prefix included, is
        // strictly below the text encoding's cost; a tie keeps plain text.
        long packedBits = BitWriter.golombLength(packed.length, Pw2Tables.K_OSD_BYTES) + 8L * packed.length;
        if (packedBits < textBits(osd.json())) {
            out.bit(true).golomb(packed.length, Pw2Tables.K_OSD_BYTES).bytes(packed);
        } else {
            out.bit(false);
            writeText(out, osd.json());
        }
    }

    /**
     * Mode 0 means every char is in Pw2Tables.TEXT_ALPHABET (64 symbols, 6 bits each). Mode 1 means printable ASCII
     * 32..126 (95 symbols, 7 bits). Mode 2 means UTF-8 bytes.
     */
    private static int textMode(String text) {
        boolean table = true, ascii = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            table &= Pw2Tables.TEXT_ALPHABET.indexOf(c) >= 0;
            ascii &= c >= 32 && c <= 126;
        }
        // Picks the narrowest mode that covers every char; an empty string yields mode 0.
        return table ? 0 : ascii ? 1 : 2;
    }

    private static long textBits(String text) {
        return switch (textMode(text)) {
            // Header bits per mode match writeText: 1 bit for mode 0, 2 bits for modes 1 and 2.
            case 0 -> 1 + BitWriter.golombLength(text.length(), Pw2Tables.K_TEXT) + 6L * text.length();
            case 1 -> 2 + BitWriter.golombLength(text.length(), Pw2Tables.K_TEXT) + 7L * text.length();
            default -> { int bytes = text.getBytes(StandardCharsets.UTF_8).length;
                yield 2 + BitWriter.golombLength(bytes, Pw2Tables.K_TEXT) + 8L * bytes; }
        };
    }

    private static void writeText(BitWriter out, String text) {
        switch (textMode(text)) {
            // Mode 0 starts with a single 0 bit; modes 1 and 2 start with 10 and 11, which
            // readText decodes bit by bit.
            case 0 -> { out.bits(0, 1).golomb(text.length(), Pw2Tables.K_TEXT);
                for (int i = 0; i < text.length(); i++) out.bits(Pw2Tables.TEXT_ALPHABET.indexOf(text.charAt(i)), 6); }
            case 1 -> { out.bits(2, 2).golomb(text.length(), Pw2Tables.K_TEXT);
                for (int i = 0; i < text.length(); i++) out.bits(text.charAt(i) - 32, 7); }
            // In UTF-8 mode the length prefix counts bytes, not chars.
            default -> { byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                out.bits(3, 2).golomb(bytes.length, Pw2Tables.K_TEXT).bytes(bytes); }
        }
    }

    // ---- Decode ----

    static ShareDecoded decode(CharSequence symbols, ShareCodec.PartLookup lookup,
                               Map<Identifier, Identifier> aliases)
            throws ShareFormatException {
        // Size limits are checked before the checksum, so oversized or too-short input is reported
        // as such without further work.
        byte[] frame = Base62.decode(symbols);
        if (frame.length > ShareTables.MAX_FRAME_BYTES) throw new ShareFormatException(ShareStatus.TOO_LARGE);
        if (frame.length < Pw2Tables.MIN_FRAME_BYTES) throw new ShareFormatException(ShareStatus.TRUNCATED);
        // The last CHECKSUM_BYTES bytes hold the stored checksum and are excluded from the bits
        // the reader may consume.
        int body = frame.length - Pw2Tables.CHECKSUM_BYTES, stored = ((frame[body] & 0xff) << 8) | (frame[body + 1] & 0xff);
        if (checksum(frame, body) != stored) throw new ShareFormatException(ShareStatus.CHECKSUM);
        BitReader in = new BitReader(frame, body);
        boolean paint = in.bit(), tune = in.bit(), osd = in.bit(), name = in.bit(), extensions = in.bit();
        ShareParsed parsed = new ShareParsed();
        parsed.layers.add(ShareLayer.PARTS);
        readParts(in, parsed);
        if (paint) { parsed.layers.add(ShareLayer.PAINT); readPaint(in, parsed); }
        if (tune) { parsed.layers.add(ShareLayer.TUNE); readTune(in, parsed); }
        if (osd) { parsed.layers.add(ShareLayer.OSD); readOsd(in, parsed); }
        // The name is read with a 192-symbol cap, then stripped; a name that is empty after
        // stripping or longer than MAX_NAME_CHARS is corrupt.
        if (name) { parsed.layers.add(ShareLayer.NAME); parsed.name = readText(in, 192).strip();
            if (parsed.name.isEmpty() || parsed.name.length() > ShareTables.MAX_NAME_CHARS) throw new ShareFormatException(ShareStatus.CORRUPT); }
        // Extension layers are skipped by their declared bit length and only noted as skipped, so
        // newer encoders can append layers older decoders still accept.
        if (extensions) for (int count = in.golombInt(0, Pw2Tables.MAX_EXTENSIONS), i = 0; i < count; i++) {
            int layer = Pw2Tables.FIRST_EXTENSION_LAYER + in.golombInt(0, 1024);
            in.skip(in.golomb(Pw2Tables.K_EXTENSION_BITS)); parsed.skipped.add("layer:" + layer);
        }
        // Any leftover non-padding bits mean the stream did not match this layout.
        if (!in.paddingOnly()) throw new ShareFormatException(ShareStatus.CORRUPT);
        return ShareCodec.finish(parsed, lookup, aliases);
    }

    private static void readParts(BitReader in, ShareParsed parsed) throws ShareFormatException {
        Identifier[] ids = new Identifier[6];
        // The six fixed references are read in Pw2Tables.KINDS order, which must match the order
        // writeParts uses.
        for (int i = 0; i < ids.length; i++) ids[i] = readRef(in, Pw2Tables.KINDS.get(i), parsed);
        int count = in.golombInt(0, Pw2Tables.MAX_ACCESSORIES);
        for (int i = 0; i < count; i++) {
            int slot = in.golombInt(0, Integer.MAX_VALUE);
            Identifier id = readRef(in, PartKind.ACCESSORY, parsed);
            // The reference is still read for an out-of-range slot so the stream stays aligned;
            // only the mapping is dropped.
            if (slot >= ShareTables.ACCESSORY_SLOTS.size()) parsed.skipped.add("accessory_slot:" + slot);
            else {
                var key = ShareTables.ACCESSORY_SLOTS.get(slot);
                // A repeated slot is noted, and the later reference replaces the earlier one.
                if (parsed.accessories.containsKey(key)) parsed.skipped.add("accessory_slot_duplicate:" + slot);
                parsed.accessories.put(key, id);
            }
        }
        parsed.parts = ids;
    }

    private static Identifier readRef(BitReader in, PartKind kind, ShareParsed parsed)
            throws ShareFormatException {
        int value = in.golombInt(Pw2Tables.K_PART, Integer.MAX_VALUE);
        if (value == 0) {
            String namespace = readText(in, ShareTables.MAX_NAMESPACE_CHARS), path = readText(in, ShareTables.MAX_PATH_CHARS);
            if (!ShareTables.validNamespace(namespace) || !ShareTables.validPath(path)
                    || namespace.equals(Pw2Tables.UNKNOWN_NAMESPACE)) throw new ShareFormatException(ShareStatus.CORRUPT);
            return Identifier.fromNamespaceAndPath(namespace, path);
        }
        List<String> table = Pw2Tables.parts(kind);
        if (value <= table.size()) return Identifier.parse(table.get(value - 1));
        // An index past the table is kept as a placeholder id such as "{kind}.7", which writeRef
        // can re-encode to the same index.
        String path = Pw2Tables.kindKey(kind) + "." + value;
        parsed.skipOnce("part_index:" + path);
        return Identifier.fromNamespaceAndPath(Pw2Tables.UNKNOWN_NAMESPACE, path);
    }

    private static void readPaint(BitReader in, ShareParsed parsed) throws ShareFormatException {
        // The length is capped by MAX_PAINT_SLOT_BITS before the presence array is allocated.
        int length = in.golombInt(Pw2Tables.K_PAINT_SLOTS, Pw2Tables.MAX_PAINT_SLOT_BITS);
        boolean[] present = new boolean[length];
        for (int i = 0; i < length; i++) present[i] = in.bit();
        List<Integer> seen = new ArrayList<>(); // palette, mirrors the encoder
        LinkedHashMap<String, Integer> colors = new LinkedHashMap<>();
        for (int i = 0; i < length; i++) if (present[i]) {
            int rgb;
            // The reuse flag is read only once seen is non-empty, mirroring the encoder's first
            // color.
            if (!seen.isEmpty() && !in.bit()) {
                int at = (int) in.bits(indexBits(seen.size()));
                if (at >= seen.size()) throw new ShareFormatException(ShareStatus.CORRUPT);
                rgb = seen.get(at);
            } else {
                if (in.bit()) rgb = (int) in.bits(24);
                else {
                    int index = in.golombInt(Pw2Tables.K_COLOR, Integer.MAX_VALUE);
                    if (index >= Pw2Tables.COLORS.size()) throw new ShareFormatException(ShareStatus.CORRUPT);
                    rgb = Pw2Tables.COLORS.get(index);
                }
                // Only newly read colors join the palette, keeping indices aligned with the
                // encoder's seen list.
                seen.add(rgb);
            }
            // Slots beyond the known list still consume bits and feed the palette, but are
            // reported as skipped.
            if (i < ShareTables.PAINT_SLOTS.size()) colors.put(ShareTables.PAINT_SLOTS.get(i), rgb);
            else parsed.skipped.add("paint_slot:" + i);
        }
        parsed.paint = new PaintSpec(colors);
    }

    private static void readTune(BitReader in, ShareParsed parsed) throws ShareFormatException {
        int indexed = in.golombInt(Pw2Tables.K_TUNE_COUNT, ShareTables.MAX_TUNE_ENTRIES);
        var values = new TreeMap<String, Float>();
        List<Integer> seen = new ArrayList<>(); // palette, mirrors the encoder
        long index = 0;
        for (int i = 0; i < indexed; i++) {
            // Each gap adds one, so indices are strictly increasing from 1; exceeding int range is
            // corrupt.
            index += in.golomb(Pw2Tables.K_TUNE_GAP) + 1; if (index > Integer.MAX_VALUE) throw new ShareFormatException(ShareStatus.CORRUPT);
            float value = readValue(in, seen);
            // Unknown indices still read their value, which keeps the shared palette in step with
            // the encoder.
            if (index > Pw2Tables.TUNE_KEYS.size()) parsed.skipped.add("tune_index:" + index);
            else putTune(values, Pw2Tables.TUNE_KEYS.get((int) index - 1), value, parsed);
        }
        // The literal count is bounded by what remains of MAX_TUNE_ENTRIES, so both groups
        // together never exceed it.
        int literal = in.golombInt(0, ShareTables.MAX_TUNE_ENTRIES - indexed);
        for (int i = 0; i < literal; i++) {
            String key = readText(in, ShareTables.MAX_TUNE_KEY_CHARS); if (key.isEmpty() || key.length() > ShareTables.MAX_TUNE_KEY_CHARS) throw new ShareFormatException(ShareStatus.CORRUPT);
            putTune(values, key, readValue(in, seen), parsed);
        }
        parsed.tune = new TuneSpec(values);
    }

    /** Imported tune keys are filtered by the same shared-key allowlist as export. */
    private static void putTune(TreeMap<String, Float> values, String key, float value, ShareParsed parsed) {
        // Keys outside the shared allowlist are dropped and reported, matching what writeTune
        // would export.
        if (!ShareTables.sharedTuneKey(key)) { parsed.skipped.add("tune_key:" + key); return; }
        // A duplicate key is reported, and the later value is kept.
        if (values.containsKey(key)) parsed.skipped.add("tune_duplicate:" + key);
        values.put(key, value);
    }

    private static float readValue(BitReader in, List<Integer> seen) throws ShareFormatException {
        int scale;
        if (!in.bit()) scale = 0;
        else if (!in.bit()) scale = 2;
        else if (!in.bit()) {
            // A reference with an empty palette can only come from a malformed stream.
            if (seen.isEmpty()) throw new ShareFormatException(ShareStatus.CORRUPT);
            int at = (int) in.bits(indexBits(seen.size()));
            if (at >= seen.size()) throw new ShareFormatException(ShareStatus.CORRUPT);
            return Float.intBitsToFloat(seen.get(at));
        } else if (!in.bit()) scale = 1;
        else if (!in.bit()) scale = 3;
        else {
            int raw = (int) in.bits(32); float value = Float.intBitsToFloat(raw);
            // A raw literal must be finite; accepted literals join the palette just as on encode.
            if (!Float.isFinite(value)) throw new ShareFormatException(ShareStatus.CORRUPT);
            seen.add(raw);
            return value;
        }
        long zigzag = in.golomb(Pw2Tables.K_VALUE);
        // A zigzag value above 32 bits cannot come from any q that scaled accepts.
        if (zigzag > 0xffff_ffffL) throw new ShareFormatException(ShareStatus.CORRUPT);
        // Undoes the zigzag mapping: 5 gives 2 XOR -1, which is -3.
        long q = (zigzag >>> 1) ^ -(zigzag & 1);
        float value = (float) (q / SCALES[scale]);
        seen.add(Float.floatToRawIntBits(value));
        return value;
    }

    private static void readOsd(BitReader in, ShareParsed parsed) throws ShareFormatException {
        long version = in.golomb(0) + 1; if (version > Integer.MAX_VALUE) throw new ShareFormatException(ShareStatus.CORRUPT);
        String json;
        if (in.bit()) {
            int length = in.golombInt(Pw2Tables.K_OSD_BYTES, Integer.MAX_VALUE);
            // The byte count is checked against the remaining bits before the buffer is allocated.
            if ((long) length * 8 > in.remaining()) throw new ShareFormatException(ShareStatus.TRUNCATED);
            byte[] packed = new byte[length];
            for (int i = 0; i < length; i++) packed[i] = (byte) in.bits(8);
            json = utf8(ShareCodec.inflate(packed, Pw2Tables.OSD_DICTIONARY));
        } else json = readText(in, ShareTables.MAX_OSD_CHARS);
        if (json.length() > ShareTables.MAX_OSD_CHARS) throw new ShareFormatException(ShareStatus.CORRUPT);
        parsed.osd = new ShareOsd((int) version, json);
    }

    private static String readText(BitReader in, int maxSymbols) throws ShareFormatException {
        // Header 0 is mode 0, 10 is mode 1 and 11 is mode 2, with widths 6, 7 and 8 bits.
        int mode = in.bit() ? (in.bit() ? 2 : 1) : 0;
        int width = mode == 0 ? 6 : mode == 1 ? 7 : 8;
        long count = in.golomb(Pw2Tables.K_TEXT);
        // Checks that enough bits remain before allocating, so a huge count reports truncation
        // instead of a large allocation.
        if (count * width > in.remaining()) throw new ShareFormatException(ShareStatus.TRUNCATED);
        // UTF-8 counts bytes, and one char can take up to four, so the byte cap is four times
        // maxSymbols.
        if (count > (long) maxSymbols * (mode == 2 ? 4 : 1)) throw new ShareFormatException(ShareStatus.CORRUPT);
        int n = (int) count;
        if (mode == 2) {
            byte[] bytes = new byte[n];
            for (int i = 0; i < n; i++) bytes[i] = (byte) in.bits(8);
            return utf8(bytes);
        }
        StringBuilder out = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            int symbol = (int) in.bits(width);
            if (mode == 0) {
                if (symbol >= Pw2Tables.TEXT_ALPHABET.length()) throw new ShareFormatException(ShareStatus.CORRUPT);
                out.append(Pw2Tables.TEXT_ALPHABET.charAt(symbol));
            } else {
                // Seven bits allow 0..127, but only 0..94 map to printable ASCII 32..126.
                if (symbol > 94) throw new ShareFormatException(ShareStatus.CORRUPT);
                out.append((char) (symbol + 32));
            }
        }
        return out.toString();
    }

    private static String utf8(byte[] bytes) throws ShareFormatException {
        try {
            // The decoder reports malformed bytes instead of substituting replacement chars, so
            // invalid UTF-8 becomes a CORRUPT status.
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            throw new ShareFormatException(ShareStatus.CORRUPT);
        }
    }
}
