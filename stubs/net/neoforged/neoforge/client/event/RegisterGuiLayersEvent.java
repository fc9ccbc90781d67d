// Stand-in for NeoForge's RegisterGuiLayersEvent: posted on the mod bus at start so mods add HUD layers.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * NeoForge's also has registerBelowAll, registerAbove and registerBelow.
 */
public final class RegisterGuiLayersEvent extends Event {
    private final Map<Identifier, GuiLayer> layers;

    /** Adds to {@code layers}, which are drawn in their order. */
    public RegisterGuiLayersEvent(Map<Identifier, GuiLayer> layers) {
        this.layers = layers;
    }

    /** Adds a layer above all others. */
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        if (layers.putIfAbsent(id, layer) != null) {
            throw new IllegalArgumentException("GUI layer " + id + " is already registered");
        }
    }
}
