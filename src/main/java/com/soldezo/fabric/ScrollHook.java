/*
 * Forwards hotbar scroll input to the tools and blocks the hotbar slot change whenever the tools
 * report that they consumed the scroll.
 */
package com.soldezo.fabric;

import com.soldezo.SoldeZo;

import net.fabricmc.fabric.api.event.client.player.ClientHotbarScrollEvents;
import net.minecraft.client.Minecraft;

final class ScrollHook {

    private ScrollHook() {
    }

    static void register(SoldeZo tools) {
        ClientHotbarScrollEvents.ALLOW.register((inventory, oldSlot, newSlot, horizontal, vertical) -> {
            // Vertical scroll wins; the horizontal amount is used only when vertical is exactly
            // zero.
            double amount = vertical != 0.0 ? vertical : horizontal;
            return !tools.onScroll(Minecraft.getInstance(), amount);
        });
    }
}
