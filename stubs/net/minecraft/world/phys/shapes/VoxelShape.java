// Stand-in for Minecraft's VoxelShape: a block's outline as a union of boxes in block-local space.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** The boxes making up the shape. */
    public List<AABB> toAabbs() {
        return boxes;
    }

    /** Calls the consumer with the two ends of each of the twelve edges of every box. */
    public void forAllEdges(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : boxes) {
            double[] xs = {b.minX, b.maxX};
            double[] ys = {b.minY, b.maxY};
            double[] zs = {b.minZ, b.maxZ};
            for (double y : ys) {
                for (double z : zs) {
                    consumer.consume(b.minX, y, z, b.maxX, y, z);
                }
                for (double x : xs) {
                    consumer.consume(x, y, b.minZ, x, y, b.maxZ);
                }
            }
            for (double x : xs) {
                for (double z : zs) {
                    consumer.consume(x, b.minY, z, x, b.maxY, z);
                }
            }
        }
    }
}
