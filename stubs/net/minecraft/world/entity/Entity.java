// Stand-in for Minecraft's Entity: a position and rotation in a level, with the crosshair pick.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Holds a position and a yaw/pitch pair, and picks blocks by stepping a ray from the eyes through
 * the block grid one cell at a time, always crossing the nearest axis boundary next. Eye height is
 * fixed at 0, isSpectator is always false, and partialTick is ignored, where the game interpolates
 * from the previous tick's position and rotation. Every non-air cell counts as a full cube, so a
 * torch's block is hit anywhere, whereas the game clips against each block's outline shape.
 */
public abstract class Entity {
    private final Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;

    protected Entity(Level level) {
        this.level = level;
    }

    public abstract Component getName();

    public boolean isSpectator() {
        return false;
    }

    /** Eye height above the feet. */
    public float getEyeHeight() {
        return 0.0F;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(x, getEyeY(), z);
    }

    /** The block the feet are in. */
    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /** Yaw in degrees: 0 faces +Z (south), 90 faces -X. */
    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    /** Pitch in degrees, -90..90; positive looks down. */
    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F);
        }
    }

    /** The unit vector the entity looks along. */
    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * The first block (not air; fluids only when asked) along the view vector from the eyes within
     * {@code distance}, walking the block grid cell by cell; a miss when there is none.
     */
    public HitResult pick(double distance, float partialTick, boolean includeFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 dir = getViewVector(partialTick);
        int[] cell = {floor(from.x), floor(from.y), floor(from.z)};
        double[] origin = {from.x, from.y, from.z};
        double[] d = {dir.x, dir.y, dir.z};
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int a = 0; a < 3; a++) {
            step[a] = d[a] > 0 ? 1 : d[a] < 0 ? -1 : 0;
            tDelta[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d[a]);
            double boundary = step[a] > 0 ? cell[a] + 1 - origin[a] : origin[a] - cell[a];
            tMax[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : boundary * tDelta[a];
        }
        double t = 0.0;
        int enteredAxis = -1;
        while (t <= distance) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (isPickable(level.getBlockState(pos), includeFluids)) {
                Direction face = enteredAxis < 0 ? nearest(dir).getOpposite() : entryFace(enteredAxis, step[enteredAxis]);
                return new BlockHitResult(from.add(dir.scale(t)), face, pos, enteredAxis < 0);
            }
            enteredAxis = tMax[0] <= tMax[1] && tMax[0] <= tMax[2] ? 0 : tMax[1] <= tMax[2] ? 1 : 2;
            t = tMax[enteredAxis];
            tMax[enteredAxis] += tDelta[enteredAxis];
            cell[enteredAxis] += step[enteredAxis];
        }
        Vec3 end = from.add(dir.scale(distance));
        return BlockHitResult.miss(end, nearest(dir).getOpposite(), BlockPos.containing(end.x, end.y, end.z));
    }

    private static boolean isPickable(BlockState state, boolean includeFluids) {
        return !state.isAir() && (includeFluids || !state.liquid());
    }

    private static Direction entryFace(int axis, int step) {
        return switch (axis) {
            case 0 -> step > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> step > 0 ? Direction.DOWN : Direction.UP;
            default -> step > 0 ? Direction.NORTH : Direction.SOUTH;
        };
    }

    private static Direction nearest(Vec3 dir) {
        double ax = Math.abs(dir.x);
        double ay = Math.abs(dir.y);
        double az = Math.abs(dir.z);
        if (ax >= ay && ax >= az) {
            return dir.x > 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return dir.y > 0 ? Direction.UP : Direction.DOWN;
        }
        return dir.z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static int floor(double value) {
        return (int) Math.floor(value);
    }
}
