// Stand-in for Minecraft's BlockStateModelPart: quads of a model part, by cull face.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

public interface BlockStateModelPart {
    /** Quads culled by the face {@code side}; {@code null} gives the never-culled quads. */
    List<BakedQuad> getQuads(Direction side);
}
