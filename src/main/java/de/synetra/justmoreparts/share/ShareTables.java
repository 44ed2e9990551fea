package de.synetra.justmoreparts.share;

import de.synetra.propwash.api.build.TuneGroup;
import de.synetra.propwash.api.part.AccessorySlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Fixed tables of the PW1 format: frame constants, namespace list, slot and key orders. The index
 * mappings must stay exactly as they are; deviations make existing share codes incompatible.
 */
public final class ShareTables {

	private ShareTables() {
	}

	// --- frame ---

	/** Fixed prefix, written in uppercase. */
	public static final String PREFIX = "PW1-";
	public static final String FORMAT = "PW1";
	public static final String REVISION = "1.2";
	public static final int FRAME_VERSION = 1;

	/** Flag bit 0: the stream following the flags is deflated. */
	public static final int FLAG_DEFLATE = 1;

	/** Crockford-Base32: no I, L, O, U. */
	public static final String ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";

	/** Every five encoded characters form a group. */
	public static final int GROUP_LENGTH = 5;

	// --- security limits ---

	/** Inputs longer than this (before any processing) are rejected outright. */
	public static final int MAX_INPUT_CHARS = 4000;
	/** Decoded frame bytes (header + stream). */
	public static final int MAX_FRAME_BYTES = 2500;
	/**
	 * Decoded frames shorter than this are below the minimum frame size this format accepts.
	 */
	public static final int MIN_FRAME_BYTES = 7;
	/** Inflated payload size -- caps decompression bombs. */
	public static final int MAX_PAYLOAD_BYTES = 16384;
	public static final int MAX_TUNE_ENTRIES = 256;
	public static final int MAX_TUNE_KEY_CHARS = 64;
	public static final int MAX_OSD_CHARS = 8192;
	public static final int MAX_NAME_CHARS = 48;
	public static final int MAX_PATH_CHARS = 128;
	/** Length limit for shared namespace strings (custom namespace id). */
	public static final int MAX_NAMESPACE_CHARS = 64;
	/** Width of the paint slot bit mask. */
	public static final int PAINT_SLOT_BITS = 16;

	// --- indexed tables ---

	/** Namespace index 0 = empty namespace, 1 = `propwash`, 2 = `justmoreparts`. */
	public static final List<String> NAMESPACES = List.of("", "propwash", "justmoreparts");

	/** Encoded accessory slots: top, bottom, then the front slot. */
	public static final List<AccessorySlot> ACCESSORY_SLOTS = accessorySlots();

	/** Encoded paint slots; the list index is the bit position. */
	public static final List<String> PAINT_SLOTS = List.of(
		"frame", "tpu", "motors", "prop_fl", "prop_fr", "prop_rl",
		"prop_rr", "stack", "battery", "camera", "antenna", "accessories");

	/**
	 * Encoded TuneSpec keys; encoded index 0 is reserved. Never reorder, extend only by appending.
	 */
	public static final List<String> TUNE_KEYS = List.of(
		"rates.type", "rates.roll.rcRate", "rates.roll.superRate",
		"rates.roll.rcExpo", "rates.roll.centerRateDps", "rates.roll.maxRateDps",
		"rates.roll.actualExpo", "rates.pitch.rcRate", "rates.pitch.superRate",
		"rates.pitch.rcExpo", "rates.pitch.centerRateDps", "rates.pitch.maxRateDps",
		"rates.pitch.actualExpo", "rates.yaw.rcRate", "rates.yaw.superRate",
		"rates.yaw.rcExpo", "rates.yaw.centerRateDps", "rates.yaw.maxRateDps",
		"rates.yaw.actualExpo", "rates.rcDeadband", "rates.yawDeadband",
		"pid.source", "pid.roll.p", "pid.roll.i", "pid.roll.d",
		"pid.roll.ff", "pid.pitch.p", "pid.pitch.i", "pid.pitch.d",
		"pid.pitch.ff", "pid.yaw.p", "pid.yaw.i", "pid.yaw.d",
		"pid.yaw.ff", "pid.angleStrength", "pid.angleLimitDeg",
		"pid.horizonStrength", "pid.itermRelax", "pid.antiGravityGain",
		"pid.airmode", "pid.tpaMode", "pid.tpaRatePercent",
		"pid.tpaBreakpoint", "pid.motorIdlePercent", "pid.throttleMid",
		"pid.throttleExpo", "pid.throttleLimitType", "pid.throttleLimitPercent",
		"pid.thrustLinearPercent",
		"pid.vbatSagCompensationPercent", "filters.pidLoop",
		"filters.gyroLpfHz", "filters.dtermLpf1Hz", "filters.dtermLpf2Hz",
		"filters.rcSmoothingHz", "camera.uptiltDeg"
	);

	/** TuneSpec groups shared in PW1. */
	public static final Set<TuneGroup> TUNE_GROUPS = Collections.unmodifiableSet(EnumSet.of(
		TuneGroup.RATES, TuneGroup.PID, TuneGroup.FEEDFORWARD,
		TuneGroup.TPA, TuneGroup.FILTERS, TuneGroup.THROTTLE, TuneGroup.CAMERA));

	/** The single place deciding which tune keys a build carries. */
	public static boolean sharedTuneKey(String key) {
		// A key is shared only when its group is in TUNE_GROUPS, so keys of any other group are
		// left out of a build.
		return TUNE_GROUPS.contains(TuneGroup.of(key));
	}

	/** Encoded index of known keys, 0 for unknown ones. */
	public static int tuneIndex(String key) {
		// indexOf yields -1 for unknown keys, so unknown keys become 0 and known ones 1..size. For
		// example, "rates.type" encodes as 1.
		return TUNE_KEYS.indexOf(key) + 1;
	}

	/** Index >= 1; 0 and values beyond the table yield empty (forward-compatible). */
	public static Optional<String> tuneKey(int index) {
		// This is the inverse of tuneIndex: 1 gives "rates.type". Indices past the table come from
		// newer senders and read as empty instead of failing.
		return index >= 1 && index <= TUNE_KEYS.size() ? Optional.of(TUNE_KEYS.get(index - 1)) : Optional.empty();
	}

	/** Bit position of known paint slots, -1 for unknown ones. */
	public static int paintBit(String slot) {
		// The list index is the bit position, so "frame" is 0 and "accessories" is 11. All 12
		// slots fit inside PAINT_SLOT_BITS (16).
		return PAINT_SLOTS.indexOf(slot);
	}

	private static List<AccessorySlot> accessorySlots() {
		// TOP and BOTTOM are pinned to indices 0 and 1 whatever the enum order is.
		List<AccessorySlot> slots = new ArrayList<>(List.of(AccessorySlot.TOP, AccessorySlot.BOTTOM));
		// The front slot is matched by key rather than by constant. Any slot keyed "front" is
		// appended after them, and with none the list has only two entries.
		for (AccessorySlot slot : AccessorySlot.values()) {
			if ("front".equals(slot.key())) {
				slots.add(slot);
			}
		}
		// The result is unmodifiable, so the public table cannot be changed at runtime.
		return List.copyOf(slots);
	}

	/** Encoded index of the accessory slot, -1 for slots that are not shared. */
	public static int accessoryIndex(AccessorySlot slot) {
		return ACCESSORY_SLOTS.indexOf(slot);
	}

	/** Namespace prefix for namespace indices unknown to this format version. */
	public static final String UNKNOWN_NAMESPACE_PREFIX = "pw1.unknown.";

	/**
	 * The namespace carries the sender's index, for example "pw1.unknown.7". unknownNamespaceIndex
	 * reads it back.
	 */
	public static Identifier unknownNamespace(long index, String path) {
		return Identifier.fromNamespaceAndPath(UNKNOWN_NAMESPACE_PREFIX + index, path);
	}

	/** The sender-assigned index from an `pw1.unknown.<n>` namespace, otherwise empty. */
	public static OptionalLong unknownNamespaceIndex(Identifier id) {
		String ns = id.getNamespace();
		if (!ns.startsWith(UNKNOWN_NAMESPACE_PREFIX)) {
			return OptionalLong.empty();
		}
		String digits = ns.substring(UNKNOWN_NAMESPACE_PREFIX.length());
		// Only plain digits pass, so signs are rejected. The 10-digit limit keeps the value within
		// a long, so parseLong cannot throw here.
		if (digits.isEmpty() || digits.length() > 10 || !digits.chars().allMatch(c -> c >= '0' && c <= '9')) {
			return OptionalLong.empty();
		}
		long value = Long.parseLong(digits);
		// Indices below NAMESPACES.size() (0..2) are known, so "pw1.unknown.1" is rejected. The
		// top bound is the unsigned 32-bit maximum, 4294967295.
		return value >= NAMESPACES.size() && value <= 0xFFFF_FFFFL ? OptionalLong.of(value) : OptionalLong.empty();
	}

	/**
	 * Display representation: {@code ?path} for the `pw2.unknown` namespace, {@code ?<index>:path}
	 * for a `pw1.unknown.` namespace index, otherwise the plain identifier.
	 */
	public static String display(Identifier id) {
		// The pw2 namespace carries no index, so it shows only the path, for example "?foo".
		if (id.getNamespace().equals(Pw2Tables.UNKNOWN_NAMESPACE)) {
			return "?" + id.getPath();
		}
		OptionalLong unknown = unknownNamespaceIndex(id);
		// For example, "pw1.unknown.7:foo" shows as "?7:foo".
		return unknown.isPresent() ? "?" + unknown.getAsLong() + ":" + id.getPath() : id.toString();
	}

	// --- identifier checks (charset like Identifier; a `..` namespace counts as path traversal) ---

	public static boolean validPath(String path) {
		// The path must be 1 to 128 characters. The length is checked first because onlyIdChars
		// accepts the empty string.
		return path.length() >= 1 && path.length() <= MAX_PATH_CHARS && onlyIdChars(path);
	}

	public static boolean validNamespace(String namespace) {
		// A single "." passes; only an exact ".." is rejected.
		return namespace.length() >= 1 && namespace.length() <= MAX_NAMESPACE_CHARS && onlyIdChars(namespace)
			&& !namespace.equals("..");
	}

	/**
	 * Allows lowercase a-z, digits, '_', '.' and '-'. A '/' or any uppercase letter fails.
	 */
	private static boolean onlyIdChars(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
				|| c == '_' || c == '.' || c == '-';
			if (!ok) {
				return false;
			}
		}
		return true;
	}
}
