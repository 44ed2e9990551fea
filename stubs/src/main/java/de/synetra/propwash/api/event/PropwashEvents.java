// Stand-in for the host mod's server events (de.synetra.propwash.api.event); only what this project calls.
package de.synetra.propwash.api.event;

import de.synetra.propwash.api.build.ImportRequest;
import de.synetra.propwash.api.build.ImportResult;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

/** Events the host fires on the server. */
public final class PropwashEvents {
    private PropwashEvents() {}

    /** Every import result, after it happened (or was refused). */
    public static final Event<BuildImported> BUILD_IMPORTED = new Event<>();

    @FunctionalInterface
    public interface BuildImported {
        void onImported(ServerPlayer player, ImportRequest request, ImportResult result);
    }

    /** Listeners in registration order. */
    public static final class Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();

        public void register(T listener) {
            listeners.add(Objects.requireNonNull(listener, "listener"));
        }

        /** The registered listeners (read-only); the host calls each in order. */
        public List<T> listeners() {
            return List.copyOf(listeners);
        }
    }
}
