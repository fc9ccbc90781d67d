// Stand-in for Minecraft's OrderedSubmitNodeCollector: takes the geometry to draw this frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface OrderedSubmitNodeCollector {
    /** The renderer is run with the pose as it is now, writing into a buffer of the render type. */
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer);

    /** Draws the edges of the shape as lines. */
    void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color, float lineWidth,
            boolean translucent);
}
