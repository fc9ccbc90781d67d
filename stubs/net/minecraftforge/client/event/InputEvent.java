// Stand-in for Forge's InputEvent: raw input events.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public abstract class InputEvent {
    /** A mouse wheel turn; cancelling it stops the hotbar turn. */
    public static final class MouseScrollingEvent extends InputEvent {
        public static final CancellableEventBus<MouseScrollingEvent> BUS = new CancellableEventBus<>();
        private final double deltaX;
        private final double deltaY;

        public MouseScrollingEvent(double deltaX, double deltaY) {
            this.deltaX = deltaX;
            this.deltaY = deltaY;
        }

        public double getDeltaX() {
            return deltaX;
        }

        public double getDeltaY() {
            return deltaY;
        }
    }
}
