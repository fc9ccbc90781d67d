// Stand-in for NeoForge's Event: the base class of every event posted on an IEventBus.
package net.neoforged.bus.api;

public abstract class Event {
    /** Set through ICancellableEvent. */
    boolean canceled;
}
