/*
 * Keeps a fixed table from each part kind to the flight-school scene ids that use it, filled once
 * by the static block. init inverts that table through byScene and passes each scene, with its
 * part kinds as an array, to the Propwash client API under this mod's id, and only on its first
 * call. scenes gives the forward lookup from a kind to its scenes.
 */
package de.synetra.justmoreparts.client;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.propwash.api.client.PropwashClientApi;
import de.synetra.propwash.api.part.PartKind;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Verknuepft die JMP-Teilarten mit den Flugschul-Szenen, in denen sie
 * verwendet werden.
 */
public final class SchoolLinks {

    /** Die Szenen fuer die Presets. */
    public static final List<String> PRESETS = List.of(
            "propwash:drone_build",
            "justmoreparts:sharing");

    /** Je Teilart die Szenen, in denen sie vorkommt. */
    private static final Map<PartKind, List<String>> BY_KIND = new EnumMap<>(PartKind.class);

    static {
        // Every kind listed here names both "propwash:drone_build" and "propwash:survival", so
        // after inversion those two scenes carry all seven kinds; the order of these put calls
        // does not matter, because an EnumMap always iterates in the enum's declaration order.
        BY_KIND.put(PartKind.FRAME,     List.of("propwash:drone_build", "justmoreparts:frames", "propwash:survival"));
        BY_KIND.put(PartKind.STACK,     List.of("propwash:drone_build", "propwash:configurator", "propwash:survival"));
        BY_KIND.put(PartKind.MOTOR,     List.of("propwash:drone_build", "propwash:repair", "propwash:survival"));
        BY_KIND.put(PartKind.PROP,      List.of("propwash:drone_build", "propwash:repair", "propwash:survival"));
        BY_KIND.put(PartKind.VIDEO,     List.of("propwash:drone_build", "propwash:video", "propwash:survival"));
        BY_KIND.put(PartKind.BATTERY,   List.of("propwash:drone_build", "propwash:battery", "propwash:survival"));
        BY_KIND.put(PartKind.ACCESSORY, List.of("propwash:drone_build", "propwash:survival"));
    }

    private static boolean initialized;

    private SchoolLinks() {
    }

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        // The guard is set before the loop, so if a link call throws part way, a later init does
        // not retry the remaining scenes.
        initialized = true;
        // Jede Szene mit ihren Teilarten bei der Flugschule anmelden.
        for (final var entry : byScene().entrySet()) {
            PropwashClientApi.linkFlightSchoolParts(
                    entry.getKey(), JustMoreParts.MOD_ID, entry.getValue().toArray(PartKind[]::new));
        }
    }

    /** Die Szenen einer Teilart; leer, wenn keine eingetragen ist. */
    public static List<String> scenes(final PartKind kind) {
        // A kind that has no entry in BY_KIND gets an empty immutable list instead of null.
        return BY_KIND.getOrDefault(kind, List.of());
    }

    /** Je Szene die Teilarten, in Eintragungsreihenfolge. */
    public static Map<String, List<PartKind>> byScene() {
        // A LinkedHashMap keeps scenes in first-seen order: kinds are walked in enum order and
        // each kind's scenes in list order, so the first kind in the enum contributes its scenes
        // first.
        final Map<String, List<PartKind>> scenes = new LinkedHashMap<>();
        for (final var entry : BY_KIND.entrySet()) {
            for (final String scene : entry.getValue()) {
                // computeIfAbsent creates one list per scene on its first sighting; the map and
                // its lists are built fresh on each call, so callers can change them without
                // touching BY_KIND.
                scenes.computeIfAbsent(scene, s -> new ArrayList<>()).add(entry.getKey());
            }
        }
        return scenes;
    }
}
