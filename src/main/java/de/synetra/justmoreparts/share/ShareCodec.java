/*
 * Turns a build, with optional paint, tune, OSD and name layers, into a share string and parses
 * such strings back into a decoded result with a status. Encoding writes a layer mask followed by
 * one block per present layer, and PW1 wraps that payload in a version byte, a flags byte, an
 * optionally deflated body and a CRC32, then Base32. Decoding normalises the text and sends PW2
 * strings to Pw2Codec. PW1 frames are checked, inflated under a size ceiling, then parsed layer by
 * layer into a ShareParsed. The parsed parts then have aliases applied and are classified as
 * unknown or wrong-slot through a PartLookup.
 */
package de.synetra.justmoreparts.share;

import de.synetra.propwash.api.PropwashApi;
import de.synetra.propwash.api.build.BuildSpec;
import de.synetra.propwash.api.build.PaintSpec;
import de.synetra.propwash.api.build.TuneSpec;
import de.synetra.propwash.api.part.AccessorySlot;
import de.synetra.propwash.api.part.PartDefinition;
import de.synetra.propwash.api.part.PartKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.resources.Identifier;

/**
 * Builds and inspects build share strings. Two wire formats exist side by side:
 *
 * <ul>
 *   <li>{@code PW2-} (default) — written and read by {@link Pw2Codec}.</li>
 *   <li>{@code PW1-} — a CRC-checked Base32 frame whose payload is optionally
 *       raw-DEFLATE compressed.</li>
 * </ul>
 *
 * After parsing, part-id aliases (see {@link PartAliases}) are applied before the
 * parts are classified against the lookup. Unknown optional layers are skipped on decode.
 *
 * <p>The {@link ShareCompression} hint applies to the PW1 encoder only.
 */
public final class ShareCodec {
  /**
   * Ceiling on the raw input length, checked before whitespace is stripped, so an oversized paste
   * is rejected before the per-character cleaning loop walks it.
   */
  private static final int HARD_INPUT_LIMIT = 65536;

  private ShareCodec() {}

  /** Resolves whether a part id is a currently registered build part and of which kind. */
  @FunctionalInterface
  public interface PartLookup {
    /** Lookup backed by the live Propwash registry. */
    PartLookup PROPWASH = id -> PropwashApi.parts().get(id).map(PartDefinition::kind);

    /** Treats every part id as unknown (loose decode without registry classification). */
    PartLookup NONE = id -> Optional.empty();

    /** Returns the kind of the registered part, or empty when the part is unknown. */
    Optional<PartKind> kindOf(Identifier id);
  }

  /** Encodes a full share content in the PW2 format. */
  public static String encode(ShareContent content) {
    Objects.requireNonNull(content, "content");
    return Pw2Codec.encode(content);
  }

  /** Encodes a full share content in the PW1 format at the default compression mode. */
  public static String encodePw1(ShareContent content) {
    return encodePw1(content, ShareCompression.AUTO);
  }

  /** Encodes a full share content in the PW1 format. */
  public static String encodePw1(ShareContent content, ShareCompression compression) {
    Objects.requireNonNull(content, "content");
    Objects.requireNonNull(compression, "compression");
    // The payload is always built uncompressed first; AUTO keeps the deflated form only when it is
    // strictly shorter, while ALWAYS keeps it even when it is longer.
    byte[] payload = payload(content);
    byte[] body = payload;
    int flags = 0;
    if (compression != ShareCompression.NEVER) {
      byte[] compressed = deflate(payload);
      if (compression == ShareCompression.ALWAYS || compressed.length < payload.length) {
        body = compressed;
        flags = ShareTables.FLAG_DEFLATE;
      }
    }
    // Frame layout is version byte, flags byte, body, then four CRC bytes; decodeChecked reads the
    // bytes in exactly this order.
    ByteWriter frame = new ByteWriter().u8(ShareTables.FRAME_VERSION).u8(flags).bytes(body);
    byte[] withoutCrc = frame.toByteArray();
    // The CRC covers the version, flags and body but not itself. The decoder reads the stored
    // value most significant byte first.
    CRC32 crc = new CRC32();
    crc.update(withoutCrc, 0, withoutCrc.length);
    frame.u32(crc.getValue());
    return ShareTables.PREFIX + Base32.group(Base32.encode(frame.toByteArray()));
  }

  /** True when the string fits the chat-paste budget and needs no file export. */
  public static boolean fits(String code) {
    // Null counts as not fitting; decodeChecked applies the same limit to input after whitespace
    // is removed and reports TOO_LONG above it.
    return code != null && code.length() <= ShareTables.MAX_INPUT_CHARS;
  }

  /**
   * The mask starts with the PARTS bit, so every payload carries the parts layer that parse
   * requires. parse reads one block per set bit in ascending bit order, so blocks must be appended
   * in the order of their layers' bits.
   */
  static byte[] payload(ShareContent content) {
    int mask = ShareLayer.PARTS.mask();
    List<byte[]> blocks = new ArrayList<>();
    blocks.add(partsBlock(content.build()));
    if (content.paint().isPresent()) {
      mask |= ShareLayer.PAINT.mask();
      blocks.add(paintBlock(content.paint().get()));
    }
    if (content.tune().isPresent()) {
      mask |= ShareLayer.TUNE.mask();
      blocks.add(tuneBlock(content.tune().get()));
    }
    if (content.osd().isPresent()) {
      mask |= ShareLayer.OSD.mask();
      ShareOsd osd = content.osd().get();
      blocks.add(new ByteWriter().varint(osd.version()).str(osd.json()).toByteArray());
    }
    if (content.name().isPresent()) {
      mask |= ShareLayer.NAME.mask();
      blocks.add(new ByteWriter().str(content.name().get()).toByteArray());
    }
    ByteWriter payload = new ByteWriter().varint(mask);
    for (byte[] block : blocks) {
      payload.block(block);
    }
    return payload.toByteArray();
  }

  private static byte[] partsBlock(BuildSpec build) {
    ByteWriter out = new ByteWriter();
    // The six core parts are written in a fixed order that readParts reads back into an array and
    // applyAliases passes positionally to the BuildSpec constructor; reordering any one of these
    // three places breaks round-trips.
    for (Identifier part : List.of(build.frame(), build.stack(), build.motor(), build.prop(), build.video(), build.battery())) {
      writeRef(out, part);
    }
    List<AccessorySlot> used = new ArrayList<>();
    for (AccessorySlot slot : ShareTables.ACCESSORY_SLOTS) {
      if (build.accessory(slot).isPresent()) {
        used.add(slot);
      }
    }
    // Any accessory in a slot missing from ACCESSORY_SLOTS makes encoding fail instead of dropping
    // that accessory silently.
    for (AccessorySlot slot : build.accessories().keySet()) {
      if (!ShareTables.ACCESSORY_SLOTS.contains(slot)) {
        throw new ShareException("justmoreparts.share.error.accessory_slot", slot.key());
      }
    }
    // The count and each slot index are single bytes that readParts reads with u8.
    out.u8(used.size());
    for (AccessorySlot slot : used) {
      out.u8(ShareTables.accessoryIndex(slot));
      writeRef(out, build.accessory(slot).orElseThrow());
    }
    return out.toByteArray();
  }

  /**
   * Namespace field values: 0 means a literal namespace string follows, 1 up to the table size
   * means a table entry, and anything else marks an unknown namespace that readRef preserves.
   */
  private static void writeRef(ByteWriter out, Identifier id) {
    String path = id.getPath();
    if (!ShareTables.validPath(path)) {
      throw new ShareException("justmoreparts.share.error.part_id", id.toString());
    }
    // When ShareTables reports an unknown-namespace index for the id, that index is written back
    // as the namespace field with the path. This is the same field readRef turns into
    // ShareTables.unknownNamespace, so such ids keep their numeric form.
    OptionalLong genericIndex = ShareTables.unknownNamespaceIndex(id);
    if (genericIndex.isPresent()) {
      out.varint(genericIndex.getAsLong()).str(path);
      return;
    }
    String namespace = id.getNamespace();
    int tableIndex = ShareTables.NAMESPACES.indexOf(namespace);
    // An indexOf result of 0 cannot be written as a table reference, because 0 marks a literal.
    // That case and a result of -1 both fall through to the literal form.
    if (tableIndex > 0) {
      out.varint(tableIndex).str(path);
      return;
    }
    if (!ShareTables.validNamespace(namespace)) {
      throw new ShareException("justmoreparts.share.error.namespace", id.toString());
    }
    out.varint(0L).str(namespace).str(path);
  }

  private static byte[] paintBlock(PaintSpec paint) {
    int bitmap = 0;
    ByteWriter colors = new ByteWriter();
    // Bit i of the bitmap stands for PAINT_SLOTS entry i, and colours are written in ascending bit
    // order. readPaint walks the bits in the same order to pair each colour with its slot.
    for (int bit = 0; bit < ShareTables.PAINT_SLOTS.size(); bit++) {
      Optional<Integer> color = paint.color(ShareTables.PAINT_SLOTS.get(bit));
      if (color.isPresent()) {
        bitmap |= 1 << bit;
        int rgb = color.get();
        // Three bytes per colour, most significant first, e.g. 0x12AB34 is written as 0x12, 0xAB,
        // 0x34.
        colors.u8(rgb >>> 16).u8(rgb >>> 8).u8(rgb);
      }
    }
    // Checked after the known slots are written; any colour key that paintBit does not map makes
    // encoding fail.
    for (String key : paint.colors().keySet()) {
      if (ShareTables.paintBit(key) < 0) {
        throw new ShareException("justmoreparts.share.error.paint_slot", key);
      }
    }
    return new ByteWriter().u16(bitmap).bytes(colors.toByteArray()).toByteArray();
  }

  private static byte[] tuneBlock(TuneSpec tune) {
    List<Map.Entry<String, Float>> entries = new ArrayList<>();
    for (Map.Entry<String, Float> entry : tune.values().entrySet()) {
      if (ShareTables.sharedTuneKey(entry.getKey())) {
        entries.add(entry);
      }
    }
    // Sorting makes the output independent of the map's iteration order. Table keys come first in
    // index order, keys with index 0 (not in the table) go last, and ties are broken by key name.
    entries.sort(Comparator.<Map.Entry<String, Float>>comparingInt(entry -> {
          int index = ShareTables.tuneIndex(entry.getKey());
          return index == 0 ? Integer.MAX_VALUE : index;
        })
        .thenComparing(Map.Entry::getKey));
    ByteWriter block = new ByteWriter().varint(entries.size());
    for (Map.Entry<String, Float> entry : entries) {
      int index = ShareTables.tuneIndex(entry.getKey());
      float value = entry.getValue();
      long scaled = scaled(value);
      boolean raw = scaled == Long.MIN_VALUE;
      // The head packs the table index above a raw flag in bit 0, e.g. index 3 gives 6 for a
      // scaled value and 7 for a raw float. Index 0 is followed by the key string.
      block.varint(((long) index << 1) | (raw ? 1 : 0));
      if (index == 0) {
        block.str(entry.getKey());
      }
      if (raw) {
        block.f32(value);
      } else {
        block.zigzag(scaled);
      }
    }
    return block.toByteArray();
  }

  /** Scaled-by-1000 value when it round-trips bit-exactly through a float, else the raw marker. */
  static long scaled(float value) {
    if (!Float.isFinite(value)) {
      return Long.MIN_VALUE;
    }
    double product = value * 1000.0;
    if (Math.abs(product) >= 2147483647.5) {
      return Long.MIN_VALUE;
    }
    long candidate = Math.round(product);
    if (Math.abs(candidate) >= 1L << 31) {
      return Long.MIN_VALUE;
    }
    float back = (float) (candidate / 1000.0);
    return Float.floatToRawIntBits(back) == Float.floatToRawIntBits(value) ? candidate : Long.MIN_VALUE;
  }

  /** Compresses the payload as raw DEFLATE without a preset dictionary. */
  private static byte[] deflate(byte[] payload) {
    return deflate(payload, null);
  }

  static byte[] deflate(byte[] payload, byte[] dictionary) {
    // The true flag selects raw DEFLATE with no zlib header or trailer; integrity comes from the
    // frame CRC instead.
    Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
    try {
      deflater.setStrategy(Deflater.DEFAULT_STRATEGY);
      if (dictionary != null) {
        deflater.setDictionary(dictionary);
      }
      deflater.setInput(payload);
      deflater.finish();
      ByteWriter out = new ByteWriter();
      byte[] buffer = new byte[1024];
      // After finish(), deflate is called until the stream reports finished, draining the output 1
      // KiB at a time.
      while (!deflater.finished()) {
        int count = deflater.deflate(buffer);
        out.bytes(Arrays.copyOf(buffer, count));
      }
      return out.toByteArray();
    } finally {
      // end() releases the Deflater's native resources whether compression succeeded or threw.
      deflater.end();
    }
  }

  /** Decodes with the bundled alias map, classifying parts against the live registry. */
  public static ShareDecoded decode(String code) {
    return decode(code, PartLookup.PROPWASH, PartAliases.all());
  }

  /** Decodes with the bundled alias map; the lookup classifies parts after migration. */
  public static ShareDecoded decode(String code, PartLookup lookup) {
    return decode(code, lookup, PartAliases.all());
  }

  /**
   * Every failure becomes a failed ShareDecoded rather than an exception. A ShareFormatException
   * keeps its own status, and any other RuntimeException (for example from reading past a block or
   * bad Base32) is reported as CORRUPT.
   */
  static ShareDecoded decode(String code, PartLookup lookup, Map<Identifier, Identifier> aliases) {
    try {
      return decodeChecked(code, lookup, aliases);
    } catch (ShareFormatException e) {
      return ShareDecoded.failed(e.status());
    } catch (RuntimeException e) {
      return ShareDecoded.failed(ShareStatus.CORRUPT);
    }
  }

  private static ShareDecoded decodeChecked(
      String code, PartLookup lookup, Map<Identifier, Identifier> aliases) throws ShareFormatException {
    if (code == null) {
      return ShareDecoded.failed(ShareStatus.EMPTY);
    }
    if (code.length() > HARD_INPUT_LIMIT) {
      return ShareDecoded.failed(ShareStatus.TOO_LONG);
    }
    // All whitespace and Unicode space characters, including non-breaking spaces, are removed so
    // pasted codes survive line wrapping and grouping.
    StringBuilder cleaned = new StringBuilder(code.length());
    for (int i = 0; i < code.length(); i++) {
      char c = code.charAt(i);
      if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
        cleaned.append(c);
      }
    }
    String text = cleaned.toString();
    String upper = text.toUpperCase(Locale.ROOT);
    if (upper.isEmpty()) {
      return ShareDecoded.failed(ShareStatus.EMPTY);
    }
    if (upper.length() > ShareTables.MAX_INPUT_CHARS) {
      return ShareDecoded.failed(ShareStatus.TOO_LONG);
    }
    // The prefix is matched case-insensitively, but the PW2 body is copied from the original-case
    // text with only dashes removed. PW1 symbols are taken from the upper-cased text instead.
    if (upper.startsWith(Pw2Tables.PREFIX)) {
      StringBuilder body = new StringBuilder(text.length());
      for (int i = Pw2Tables.PREFIX.length(); i < text.length(); i++) {
        char c = text.charAt(i);
        if (c != '-') {
          body.append(c);
        }
      }
      return Pw2Codec.decode(body, lookup, aliases);
    }
    if (!upper.startsWith("PW1")) {
      // A prefix such as PW3 or PW10 reports UNSUPPORTED_VERSION; any other unrecognised start
      // reports INVALID_PREFIX.
      return ShareDecoded.failed(newerFormat(upper) ? ShareStatus.UNSUPPORTED_VERSION : ShareStatus.INVALID_PREFIX);
    }
    StringBuilder symbols = new StringBuilder(upper.length());
    for (int i = "PW1".length(); i < upper.length(); i++) {
      char c = upper.charAt(i);
      if (c != '-') {
        symbols.append(c);
      }
    }
    byte[] frame = Base32.decode(symbols);
    // The size checks come before any indexing, so the CRC and header reads below only run on
    // frames of at least MIN_FRAME_BYTES.
    if (frame.length > ShareTables.MAX_FRAME_BYTES) {
      return ShareDecoded.failed(ShareStatus.TOO_LARGE);
    }
    if (frame.length < ShareTables.MIN_FRAME_BYTES) {
      return ShareDecoded.failed(ShareStatus.TRUNCATED);
    }
    int crcStart = frame.length - 4;
    CRC32 crc = new CRC32();
    crc.update(frame, 0, crcStart);
    long stored = ((long) (frame[crcStart] & 0xFF) << 24)
        | ((long) (frame[crcStart + 1] & 0xFF) << 16)
        | ((long) (frame[crcStart + 2] & 0xFF) << 8)
        | (frame[crcStart + 3] & 0xFF);
    if (crc.getValue() != stored) {
      return ShareDecoded.failed(ShareStatus.CHECKSUM);
    }
    int version = frame[0] & 0xFF;
    int flags = frame[1] & 0xFF;
    // Any flag bit other than DEFLATE is treated as a version mismatch rather than ignored.
    if (version != ShareTables.FRAME_VERSION || (flags & ~ShareTables.FLAG_DEFLATE) != 0) {
      return ShareDecoded.failed(ShareStatus.UNSUPPORTED_VERSION);
    }
    byte[] body = Arrays.copyOfRange(frame, 2, crcStart);
    // Uncompressed bodies are size-checked here; compressed ones are limited inside inflate.
    if ((flags & ShareTables.FLAG_DEFLATE) != 0) {
      body = inflate(body);
    } else if (body.length > ShareTables.MAX_PAYLOAD_BYTES) {
      return ShareDecoded.failed(ShareStatus.TOO_LARGE);
    }
    return parse(body, lookup, aliases);
  }

  /** True when the prefix names a later version digit, so "newer build" can be reported. */
  private static boolean newerFormat(String upper) {
    // Only up to three digits after "PW" are read (positions 2 to 4), so parseInt cannot overflow.
    // Example: "PW3AB" parses 3 and returns true, while "PWX" has no digits and returns false.
    int end = 2;
    while (end < upper.length() && end < 5 && upper.charAt(end) >= '0' && upper.charAt(end) <= '9') {
      end++;
    }
    return upper.startsWith("PW") && end > 2 && Integer.parseInt(upper.substring(2, end)) > 2;
  }

  private static byte[] inflate(byte[] compressed) throws ShareFormatException {
    return inflate(compressed, null);
  }

  /** Inflates raw DEFLATE with a hard output ceiling against decompression bombs. */
  static byte[] inflate(byte[] compressed, byte[] dictionary) throws ShareFormatException {
    Inflater inflater = new Inflater(true);
    try {
      if (dictionary != null) {
        inflater.setDictionary(dictionary);
      }
      // The input is padded with one extra byte, as the nowrap Inflater requires. That is why up
      // to one remaining byte is accepted at the end.
      byte[] input = Arrays.copyOf(compressed, compressed.length + 1);
      inflater.setInput(input);
      // The buffer is one byte larger than the payload limit, so a stream that fills it is known
      // to exceed the limit without being inflated further.
      byte[] output = new byte[ShareTables.MAX_PAYLOAD_BYTES + 1];
      int produced = 0;
      while (!inflater.finished()) {
        if (produced >= output.length) {
          throw new ShareFormatException(ShareStatus.TOO_LARGE);
        }
        int count = inflater.inflate(output, produced, output.length - produced);
        // No progress before the end of the stream, such as truncated input or a missing
        // dictionary, is reported as CORRUPT.
        if (count == 0 && !inflater.finished()) {
          throw new ShareFormatException(ShareStatus.CORRUPT);
        }
        produced += count;
      }
      if (produced > ShareTables.MAX_PAYLOAD_BYTES) {
        throw new ShareFormatException(ShareStatus.TOO_LARGE);
      }
      // More than the padding byte left over means data after the end of the deflate stream.
      if (inflater.getRemaining() > 1) {
        throw new ShareFormatException(ShareStatus.CORRUPT);
      }
      return Arrays.copyOf(output, produced);
    } catch (DataFormatException e) {
      throw new ShareFormatException(ShareStatus.CORRUPT);
    } finally {
      inflater.end();
    }
  }

  private static ShareDecoded parse(byte[] payload, PartLookup lookup, Map<Identifier, Identifier> aliases)
      throws ShareFormatException {
    ByteReader in = new ByteReader(payload);
    long mask = in.varint();
    // A payload without the parts layer is rejected, since finish cannot build a BuildSpec without
    // it.
    if ((mask & ShareLayer.PARTS.mask()) == 0L) {
      throw new ShareFormatException(ShareStatus.CORRUPT);
    }
    ShareParsed parsed = new ShareParsed();
    // Each set bit consumes one block even when the layer is unknown, so unknown layers are
    // skipped by their whole block and recorded as "layer:<bit>".
    for (int bit = 0; bit < 32; bit++) {
      if ((mask & (1L << bit)) == 0L) {
        continue;
      }
      ByteReader block = in.block();
      Optional<ShareLayer> layer = ShareLayer.byBit(bit);
      if (layer.isEmpty()) {
        parsed.skipped.add("layer:" + bit);
        continue;
      }
      parsed.layers.add(layer.get());
      switch (layer.get()) {
        case PARTS -> readParts(block, parsed);
        case PAINT -> readPaint(block, parsed);
        case TUNE -> readTune(block, parsed);
        case OSD -> readOsd(block, parsed);
        case NAME -> readName(block, parsed);
        default -> throw new ShareFormatException(ShareStatus.CORRUPT);
      }
      // Each known layer must use up its block exactly; leftover bytes mean a misread and end
      // decoding as CORRUPT.
      if (!block.atEnd()) {
        throw new ShareFormatException(ShareStatus.CORRUPT);
      }
    }
    if (!in.atEnd()) {
      throw new ShareFormatException(ShareStatus.CORRUPT);
    }
    return finish(parsed, lookup, aliases);
  }

  /** Builds the decoded result: alias migration first, registry classification after. */
  static ShareDecoded finish(ShareParsed parsed, PartLookup lookup, Map<Identifier, Identifier> aliases)
      throws ShareFormatException {
    // Aliases are applied before classification, so the lookup sees migrated ids and a renamed
    // part is not reported as unknown.
    BuildSpec build = applyAliases(parsed, aliases);
    ShareContent content = new ShareContent(
        build,
        Optional.ofNullable(parsed.paint),
        Optional.ofNullable(parsed.tune),
        Optional.ofNullable(parsed.osd),
        Optional.ofNullable(parsed.name));
    // Insertion-ordered sets drop duplicates, e.g. the same unknown part in two slots, while
    // keeping first-seen order.
    LinkedHashSet<Identifier> unknown = new LinkedHashSet<>();
    LinkedHashSet<Identifier> wrongSlot = new LinkedHashSet<>();
    classify(build.frame(), PartKind.FRAME, lookup, unknown, wrongSlot);
    classify(build.stack(), PartKind.STACK, lookup, unknown, wrongSlot);
    classify(build.motor(), PartKind.MOTOR, lookup, unknown, wrongSlot);
    classify(build.prop(), PartKind.PROP, lookup, unknown, wrongSlot);
    classify(build.video(), PartKind.VIDEO, lookup, unknown, wrongSlot);
    classify(build.battery(), PartKind.BATTERY, lookup, unknown, wrongSlot);
    for (AccessorySlot slot : ShareTables.ACCESSORY_SLOTS) {
      Optional<Identifier> accessory = build.accessory(slot);
      if (accessory.isPresent()) {
        classify(accessory.get(), PartKind.ACCESSORY, lookup, unknown, wrongSlot);
      }
    }
    return new ShareDecoded(
        ShareStatus.OK,
        Optional.of(content),
        parsed.layers,
        List.copyOf(unknown),
        List.copyOf(wrongSlot),
        List.copyOf(parsed.renamed.values()),
        parsed.skipped);
  }

  private static void classify(
      Identifier id,
      PartKind expected,
      PartLookup lookup,
      LinkedHashSet<Identifier> unknown,
      LinkedHashSet<Identifier> wrongSlot) {
    // Unknown-namespace ids are counted as unknown without calling the lookup.
    if (ShareTables.unknownNamespaceIndex(id).isPresent()) {
      unknown.add(id);
      return;
    }
    Optional<PartKind> kind;
    try {
      kind = lookup.kindOf(id);
    } catch (RuntimeException runtime) {
      kind = Optional.empty();
    }
    if (kind.isEmpty()) {
      unknown.add(id);
    } else if (kind.get() != expected) {
      wrongSlot.add(id);
    }
  }

  private static BuildSpec applyAliases(ShareParsed parsed, Map<Identifier, Identifier> aliases)
      throws ShareFormatException {
    // parts is null when no parts layer was read.
    if (parsed.parts == null) {
      throw new ShareFormatException(ShareStatus.CORRUPT);
    }
    Identifier[] parts = parsed.parts;
    // The parsed array is rewritten in place, so later readers of parsed.parts see migrated ids.
    for (int i = 0; i < parts.length; i++) {
      parts[i] = alias(parts[i], aliases, parsed);
    }
    EnumMap<AccessorySlot, Identifier> accessories = new EnumMap<>(AccessorySlot.class);
    for (Map.Entry<AccessorySlot, Identifier> entry : parsed.accessories.entrySet()) {
      accessories.put(entry.getKey(), alias(entry.getValue(), aliases, parsed));
    }
    return new BuildSpec(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], accessories);
  }

  private static Identifier alias(Identifier id, Map<Identifier, Identifier> aliases, ShareParsed parsed) {
    // Unknown-namespace ids skip alias resolution and are returned unchanged.
    if (ShareTables.unknownNamespaceIndex(id).isPresent()) {
      return id;
    }
    Identifier migrated = PartAliases.resolve(id, aliases);
    if (!migrated.equals(id)) {
      // Only the first rename per original id is recorded, so a part used in several slots yields
      // one Rename entry.
      parsed.renamed.putIfAbsent(id, new PartAliases.Rename(id, migrated));
    }
    return migrated;
  }

  private static void readParts(ByteReader block, ShareParsed parsed) throws ShareFormatException {
    Identifier[] parts = new Identifier[6];
    for (int i = 0; i < parts.length; i++) {
      parts[i] = readRef(block, parsed);
    }
    int accessoryCount = block.u8();
    for (int i = 0; i < accessoryCount; i++) {
      // The slot index and the part reference are both read before the slot is validated, so
      // skipping an out-of-range slot keeps the reader aligned with the next entry.
      int slotIndex = block.u8();
      Identifier part = readRef(block, parsed);
      if (slotIndex >= ShareTables.ACCESSORY_SLOTS.size()) {
        parsed.skipped.add("accessory_slot:" + slotIndex);
        continue;
      }
      AccessorySlot slot = ShareTables.ACCESSORY_SLOTS.get(slotIndex);
      // A duplicate slot is recorded as skipped, but the later part still replaces the earlier
      // one.
      if (parsed.accessories.containsKey(slot)) {
        parsed.skipped.add("accessory_slot_duplicate:" + slotIndex);
      }
      parsed.accessories.put(slot, part);
    }
    parsed.parts = parts;
  }

  private static Identifier readRef(ByteReader block, ShareParsed parsed) throws ShareFormatException {
    long namespaceField = block.varint();
    String namespace;
    if (namespaceField == 0L) {
      String literal = block.str();
      if (!ShareTables.validNamespace(literal)) {
        throw new ShareFormatException(ShareStatus.CORRUPT);
      }
      namespace = literal;
    } else if (namespaceField < ShareTables.NAMESPACES.size()) {
      namespace = ShareTables.NAMESPACES.get((int) namespaceField);
    } else {
      namespace = null;
    }
    String path = block.str();
    // The path is validated in every branch, including unknown namespaces, before any identifier
    // is built.
    if (!ShareTables.validPath(path)) {
      throw new ShareFormatException(ShareStatus.CORRUPT);
    }
    if (namespace == null) {
      String marker = "namespace:" + namespaceField;
      // Each unknown namespace field is recorded once, however many parts use it.
      if (!parsed.skipped.contains(marker)) {
        parsed.skipped.add(marker);
      }
      return ShareTables.unknownNamespace(namespaceField, path);
    }
    return Identifier.fromNamespaceAndPath(namespace, path);
  }

  private static void readPaint(ByteReader block, ShareParsed parsed) throws ShareFormatException {
    int bitmap = block.u16();
    LinkedHashMap<String, Integer> colors = new LinkedHashMap<>();
    for (int bit = 0; bit < ShareTables.PAINT_SLOT_BITS; bit++) {
      if ((bitmap & (1 << bit)) == 0) {
        continue;
      }
      // Three colour bytes are read for every set bit, including bits with no known slot, so the
      // remaining colours stay aligned.
      int rgb = (block.u8() << 16) | (block.u8() << 8) | block.u8();
      if (bit < ShareTables.PAINT_SLOTS.size()) {
        colors.put(ShareTables.PAINT_SLOTS.get(bit), rgb);
      } else {
        parsed.skipped.add("paint_slot:" + bit);
      }
    }
    parsed.paint = new PaintSpec(colors);
  }

  private static void readTune(ByteReader block, ShareParsed parsed) throws ShareFormatException {
    long count = block.varint();
    // The count is capped before the loop, so a huge varint cannot drive a long read loop.
    if (count > ShareTables.MAX_TUNE_ENTRIES) {
      throw new ShareFormatException(ShareStatus.CORRUPT);
    }
    // A TreeMap keeps the decoded keys sorted by name, regardless of wire order.
    TreeMap<String, Float> values = new TreeMap<>();
    for (long i = 0; i < count; i++) {
      long head = block.varint();
      long index = head >>> 1;
      boolean raw = (head & 1L) != 0L;
      String key;
      if (index == 0L) {
        key = block.str();
        if (key.isEmpty() || key.length() > ShareTables.MAX_TUNE_KEY_CHARS) {
          throw new ShareFormatException(ShareStatus.CORRUPT);
        }
      } else {
        // Indexes too large for an int are looked up as 0; an index with no table entry leaves key
        // null and is recorded as skipped.
        key = ShareTables.tuneKey(index > Integer.MAX_VALUE ? 0 : (int) index).orElse(null);
      }
      // Scaled values are divided by 1000 and narrowed to float, reversing scaled(); e.g. 100
      // gives 0.1f. The value is read even when the key is later skipped, so the reader stays
      // aligned.
      float value = raw ? block.f32() : (float) (block.zigzag() / 1000.0);
      // Only the raw form can produce a non-finite value here, since the scaled form always yields
      // a finite float; such values end decoding as CORRUPT.
      if (!Float.isFinite(value)) {
        throw new ShareFormatException(ShareStatus.CORRUPT);
      }
      if (key == null) {
        parsed.skipped.add("tune_index:" + index);
      } else if (!ShareTables.sharedTuneKey(key)) {
        parsed.skipped.add("tune_key:" + key);
      } else {
        if (values.containsKey(key)) {
          // A duplicate key is recorded as skipped, and the later value replaces the earlier one.
          parsed.skipped.add("tune_duplicate:" + key);
        }
        values.put(key, value);
      }
    }
    parsed.tune = new TuneSpec(values);
  }

  private static void readOsd(ByteReader block, ShareParsed parsed) throws ShareFormatException {
    long version = block.varint();
    String json = block.str();
    // The version must fit a positive int, from 1 to Integer.MAX_VALUE.
    if (version < 1L || version > Integer.MAX_VALUE || json.length() > ShareTables.MAX_OSD_CHARS) {
      throw new ShareFormatException(ShareStatus.CORRUPT);
    }
    parsed.osd = new ShareOsd((int) version, json);
  }

  private static void readName(ByteReader block, ShareParsed parsed) throws ShareFormatException {
    // The name is stripped before validation, so a blank name is rejected as empty and the length
    // limit applies to the stripped text.
    String name = block.str().strip();
    if (name.isEmpty() || name.length() > ShareTables.MAX_NAME_CHARS) {
      throw new ShareFormatException(ShareStatus.CORRUPT);
    }
    parsed.name = name;
  }

}
