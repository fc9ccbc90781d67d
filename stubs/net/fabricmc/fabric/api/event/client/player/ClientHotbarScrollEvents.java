// Stand-in for Fabric API's ClientHotbarScrollEvents: asked before a scroll turns the hotbar.
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.entity.player.Inventory;

public final class ClientHotbarScrollEvents {
    /** False from any listener stops the hotbar turn (the scroll is consumed). */
    public static final Event<Allow> ALLOW = new Event<>(listeners -> (inventory, oldSlot, newSlot, horizontal, vertical) ->
            listeners.stream().allMatch(l -> l.allowScroll(inventory, oldSlot, newSlot, horizontal, vertical)));

    private ClientHotbarScrollEvents() {
    }

    @FunctionalInterface
    public interface Allow {
        boolean allowScroll(Inventory inventory, int oldSlot, int newSlot, double horizontal, double vertical);
    }
}
