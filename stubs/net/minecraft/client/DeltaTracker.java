// Stand-in for Minecraft's DeltaTracker: frame timing; here every frame lands on a whole tick.
package net.minecraft.client;

public interface DeltaTracker {
    /** A tracker whose partial tick is always 1. */
    DeltaTracker ONE = new DeltaTracker() {
        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return 1.0F;
        }
    };

    /** How far the frame is between the last tick and the next (0..1). */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
