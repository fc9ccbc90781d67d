// Stand-in for NeoForge's IEventBus: listeners keyed by the event type they take.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the event type its Consumer takes (resolved from the listener's class). */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Delivers the event to every listener of its type or a supertype, in order; returns it. */
    <T extends Event> T post(T event);
}
