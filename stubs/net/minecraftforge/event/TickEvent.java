// Stand-in for Forge's TickEvent: posted around each tick.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public abstract class TickEvent {
    /** Around each client tick. */
    public abstract static class ClientTickEvent extends TickEvent {
        /** Before the client tick. */
        public static final class Pre extends ClientTickEvent {
            public static final EventBus<Pre> BUS = new EventBus<>();
        }

        /** After the client tick. */
        public static final class Post extends ClientTickEvent {
            public static final EventBus<Post> BUS = new EventBus<>();
        }
    }
}
