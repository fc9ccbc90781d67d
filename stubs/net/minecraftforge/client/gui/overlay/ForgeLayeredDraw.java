// Stand-in for Forge's ForgeLayeredDraw: the named HUD layers, drawn in the order they were added.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class ForgeLayeredDraw {
    private final Map<Identifier, ForgeLayer> layers = new LinkedHashMap<>();

    /** Adds a layer above the ones added before. */
    public ForgeLayeredDraw add(Identifier name, ForgeLayer layer) {
        if (layers.putIfAbsent(name, layer) != null) {
            throw new IllegalArgumentException("HUD layer " + name + " is already added");
        }
        return this;
    }

    /** Draws every layer in order. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        layers.values().forEach(layer -> layer.render(graphics, deltaTracker));
    }
}
