// Stand-in for Fabric API's Event: the listeners of one callback type and the invoker that calls them all.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;
    private T invoker;

    /** An event whose invoker is built by {@code invokerFactory} from the registered listeners. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.invoker = invokerFactory.apply(List.of());
    }

    /** Adds a listener, called after those registered before it. */
    public synchronized void register(T listener) {
        listeners.add(listener);
        invoker = invokerFactory.apply(List.copyOf(listeners));
    }

    /** The callback that calls every registered listener. */
    public synchronized T invoker() {
        return invoker;
    }
}
