// Stand-in for NeoForge's ClientTickEvent: posted around each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Before the client tick. */
    public static final class Pre extends ClientTickEvent {
    }

    /** After the client tick. */
    public static final class Post extends ClientTickEvent {
    }
}
