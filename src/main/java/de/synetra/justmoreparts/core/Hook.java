package de.synetra.justmoreparts.core;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Ein Ereignispunkt von JMP: Zuhörer melden sich an, {@link #fire(Consumer)} reicht jeden
 * in Anmeldereihenfolge an die Aktion weiter.
 *
 * @param <T> Art des Zuhörers
 */
public final class Hook<T> {
    // Copy-on-write, so listeners may register while the game fires on another thread; a fire
    // sees the listeners present when it started.
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    /** Meldet einen Zuhörer an. */
    public void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
    }

    /** Reicht jeden Zuhörer in Anmeldereihenfolge an {@code action}. */
    public void fire(Consumer<? super T> action) {
        for (T listener : listeners) {
            action.accept(listener);
        }
    }
}
