package com.soldezo.selection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/**
 * The two corners of a cuboid block selection. Either corner may be unset; sizes and bounds are
 * only meaningful once both are set.
 */
public final class AreaSelection {
    /**
     * Either corner may be null until set.
     */
    private BlockPos pos1;
    private BlockPos pos2;

    public BlockPos pos1() {
        return pos1;
    }

    public BlockPos pos2() {
        return pos2;
    }

    public void setPos1(BlockPos pos) {
        this.pos1 = pos;
    }

    public void setPos2(BlockPos pos) {
        this.pos2 = pos;
    }

    /** Unsets both corners. */
    public void clear() {
        pos1 = null;
        pos2 = null;
    }

    /** True when both corners are set. */
    public boolean isComplete() {
        return pos1 != null && pos2 != null;
    }

    /** The lowest corner on every axis. */
    public BlockPos min() {
        // Call only when isComplete(). With a null corner, min, max, the sizes, volume and box
        // throw NullPointerException.
        return new BlockPos(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()),
                Math.min(pos1.getZ(), pos2.getZ()));
    }

    /** The highest corner on every axis. */
    public BlockPos max() {
        return new BlockPos(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()),
                Math.max(pos1.getZ(), pos2.getZ()));
    }

    public int sizeX() {
        // Inclusive of both corners: X 3 and 5 give 3.
        return Math.abs(pos1.getX() - pos2.getX()) + 1;
    }

    public int sizeY() {
        return Math.abs(pos1.getY() - pos2.getY()) + 1;
    }

    public int sizeZ() {
        return Math.abs(pos1.getZ() - pos2.getZ()) + 1;
    }

    /** The number of selected blocks. */
    public long volume() {
        // The cast comes first, so the whole product is computed in long. Example: 121 × 265 × 121
        // = 3,879,865.
        return (long) sizeX() * sizeY() * sizeZ();
    }

    /** The box around all selected blocks. */
    public AABB box() {
        BlockPos min = min();
        BlockPos max = max();
        // The +1 covers the far blocks in full. Corners 3 and 5 give a box from 3.0 to 6.0.
        return new AABB(min.getX(), min.getY(), min.getZ(), max.getX() + 1, max.getY() + 1, max.getZ() + 1);
    }
}
