// Stand-in for Fabric API's LevelRenderEvents: hooks into the level render of each frame.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    /** Called once a frame while a level is shown, to submit extra geometry. */
    public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>(listeners -> context ->
            listeners.forEach(l -> l.collectSubmits(context)));

    private LevelRenderEvents() {
    }

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }
}
