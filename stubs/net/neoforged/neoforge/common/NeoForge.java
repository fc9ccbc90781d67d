// Stand-in for NeoForge's NeoForge: holds the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The bus of the game's events (ticks, input, rendering, commands). */
    public static final IEventBus EVENT_BUS = new EventBus();

    private NeoForge() {
    }
}
