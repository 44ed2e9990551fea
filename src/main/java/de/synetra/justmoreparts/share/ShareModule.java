/*
 * Counts every imported build by its result status and logs each import at debug level. init
 * registers onImported once on the build-imported event, and the counters then last for the life
 * of the process. importCounts returns a snapshot of the counters.
 */
package de.synetra.justmoreparts.share;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.propwash.api.build.ImportRequest;
import de.synetra.propwash.api.build.ImportResult;
import de.synetra.propwash.api.build.ImportStatus;
import de.synetra.propwash.api.event.PropwashEvents;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerPlayer;

/**
 * Beobachtet übernommene Codes und zählt sie nach Ergebnis.
 */
public final class ShareModule {

    /**
     * Concurrent map with atomic counters, so import callbacks can increment without a lock;
     * computeIfAbsent creates a status's counter the first time that status occurs.
     */
    private static final Map<ImportStatus, AtomicInteger> IMPORTS = new ConcurrentHashMap<>();

    private static boolean initialized;

    private ShareModule() {
    }

    /** Idempotent zum Mod-Start. */
    public static synchronized void init() {
        // The flag is read and set only inside the synchronized init, so a second call cannot
        // register the listener again and count each import twice.
        if (initialized) return;
        initialized = true;
        PropwashEvents.BUILD_IMPORTED.register(ShareModule::onImported);
    }

    /** Zählt den Import und protokolliert ihn. */
    private static void onImported(ServerPlayer player,
                                   ImportRequest request,
                                   ImportResult result) {
        IMPORTS.computeIfAbsent(result.status(), status -> new AtomicInteger()).incrementAndGet();
        JustMoreParts.LOG.debug(
            "Import von {}: Ziel {}, Ebenen {}, Ergebnis {}",
            player.getScoreboardName(), request.target(), request.layers(), result.status());
    }

    /** Importierte Codes seit dem Start, gezählt nach Ergebnis. */
    public static Map<ImportStatus, Integer> importCounts() {
        EnumMap<ImportStatus, Integer> out = new EnumMap<>(ImportStatus.class);
        // Copies the current values into an EnumMap ordered by status; statuses never seen are
        // absent rather than zero.
        IMPORTS.forEach((status, count) -> out.put(status, count.get()));
        return out;
    }

}
