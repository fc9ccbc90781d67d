// Stand-in for Forge's EventBus: the bus of one event class; listeners are called in the order they were added.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class EventBus<E> {
    /** Each listener answers whether it cancelled the event. */
    protected final List<Predicate<E>> listeners = new CopyOnWriteArrayList<>();

    /** Adds a listener. */
    public void addListener(Consumer<E> listener) {
        listeners.add(event -> {
            listener.accept(event);
            return false;
        });
    }

    /** Posts the event to the listeners until one cancels it; true when cancelled. */
    public boolean post(E event) {
        for (Predicate<E> listener : listeners) {
            if (listener.test(event)) {
                return true;
            }
        }
        return false;
    }
}
