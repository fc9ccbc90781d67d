// Stand-in for Forge's CancellableEventBus: the bus of a cancellable event class.
package net.minecraftforge.eventbus.api.bus;

import java.util.function.Predicate;

public class CancellableEventBus<E> extends EventBus<E> {
    /** Adds a listener that returns true to cancel the event. */
    @SuppressWarnings("overloads")
    public void addListener(Predicate<E> listener) {
        listeners.add(listener);
    }
}
