// Stand-in-only collector: runs every submission at once and counts the vertices per render type.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CountingSubmitNodeCollector implements SubmitNodeCollector {
    private final Map<String, Integer> counts = new LinkedHashMap<>();

    /** Render type name to the number of vertices submitted, in first-submission order. */
    public Map<String, Integer> vertexCounts() {
        return counts;
    }

    private VertexConsumer buffer(RenderType type) {
        counts.putIfAbsent(type.name(), 0);
        return new Counter(type.name());
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        // The renderer runs during this call with a copy of the current pose and only its vertex
        // count is kept, whereas the game's collector stores submissions and draws them later in
        // the frame.
        renderer.render(poseStack.last().copy(), buffer(renderType));
    }

    @Override
    public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color, float lineWidth,
            boolean translucent) {
        PoseStack.Pose pose = poseStack.last().copy();
        VertexConsumer buffer = buffer(renderType);
        // The translucent flag is ignored here, and each edge only adds to the vertex count for
        // its render type.
        shape.forAllEdges((x0, y0, z0, x1, y1, z1) -> {
            buffer.addVertex(pose, (float) x0, (float) y0, (float) z0).setColor(color).setLineWidth(lineWidth);
            buffer.addVertex(pose, (float) x1, (float) y1, (float) z1).setColor(color).setLineWidth(lineWidth);
        });
    }

    /** Counts addVertex calls; the other attributes are accepted and dropped. */
    private final class Counter implements VertexConsumer {
        private final String name;

        Counter(String name) {
            this.name = name;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            counts.merge(name, 1, Integer::sum);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }
}
