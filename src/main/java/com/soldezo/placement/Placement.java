/*
 * Represents a schematic placed in the world at an origin with a rotation and a mirror, and
 * answers which block state belongs at a given world position. Changing rotation or mirror
 * rebuilds a cached palette of transformed states, so stateAtWorld only has to map coordinates and
 * look up an index. Each setter bumps a revision counter that callers can compare to detect
 * changes. Sizes along X and Z swap for quarter turns, and the footprint checks and bounding box
 * use those rotated sizes.
 */
package com.soldezo.placement;

import com.soldezo.schematic.Schematic;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A schematic in the world: an origin plus a rotation and a mirror.
 *
 * <p>Maps world positions back onto the schematic's own coordinates.
 */
public final class Placement {

    private final Schematic schematic;
    private BlockPos origin;
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    /** Palette index -> placed state in world space for the current rotation/mirror. */
    private BlockState[] transformedPalette;
    /**
     * Incremented by setOrigin, setRotation and setMirror (and so by rotate), but not by the
     * constructor, so it starts at zero.
     */
    private int revision;

    public Placement(Schematic schematic, BlockPos origin) {
        this.schematic = schematic;
        this.origin = origin.immutable();
        // The palette cache must exist before stateAtWorld can index into it, so it is built here
        // for the initial NONE rotation and mirror.
        rebuildPalette();
    }

    public Schematic schematic() {
        return schematic;
    }

    public BlockPos origin() {
        return origin;
    }

    public Rotation rotation() {
        return rotation;
    }

    public Mirror mirror() {
        return mirror;
    }

    /**
     * Reports the rotation as clockwise degrees, so COUNTERCLOCKWISE_90 reads as 270.
     */
    public int rotationDegrees() {
        return switch (rotation) {
            case NONE -> 0;
            case CLOCKWISE_90 -> 90;
            case CLOCKWISE_180 -> 180;
            case COUNTERCLOCKWISE_90 -> 270;
        };
    }

    public int revision() {
        return revision;
    }

    public void setOrigin(BlockPos origin) {
        this.origin = origin.immutable();
        revision++;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
        rebuildPalette();
        revision++;
    }

    /**
     * Composes the turn with the current rotation, so CLOCKWISE_90 turned by CLOCKWISE_180 gives
     * COUNTERCLOCKWISE_90.
     */
    public void rotate(Rotation by) {
        setRotation(rotation.getRotated(by));
    }

    public void setMirror(Mirror mirror) {
        this.mirror = mirror;
        rebuildPalette();
        revision++;
    }

    private boolean swapsAxes() {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
    }

    /**
     * A quarter turn swaps the footprint axes: a schematic 3 wide and 5 long covers 5 along X and
     * 3 along Z at 90 or 270 degrees.
     */
    public int sizeX() {
        return swapsAxes() ? schematic.length() : schematic.width();
    }

    public int sizeY() {
        return schematic.height();
    }

    public int sizeZ() {
        return swapsAxes() ? schematic.width() : schematic.length();
    }

    /**
     * Inclusive far corner, one less than origin plus size on each axis, whereas box ends at the
     * exclusive edge.
     */
    public BlockPos maxCorner() {
        return origin.offset(sizeX() - 1, sizeY() - 1, sizeZ() - 1);
    }

    public AABB box() {
        return new AABB(
                origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + sizeX(), origin.getY() + sizeY(), origin.getZ() + sizeZ()
        );
    }

    /** Whether a world position falls inside the placement's footprint. */
    public boolean containsWorld(int x, int y, int z) {
        int rx = x - origin.getX();
        int ry = y - origin.getY();
        int rz = z - origin.getZ();
        return rx >= 0 && ry >= 0 && rz >= 0 && rx < sizeX() && ry < sizeY() && rz < sizeZ();
    }

    /**
     * The placed state at a world position, or {@code null} when outside the footprint.
     *
     * <p>The world offset is first turned back through the rotation, then through the
     * mirror, to find the schematic cell.
     */
    public BlockState stateAtWorld(int x, int y, int z) {
        int rx = x - origin.getX();
        int ry = y - origin.getY();
        int rz = z - origin.getZ();
        int sx = sizeX();
        int sz = sizeZ();
        if (rx < 0 || ry < 0 || rz < 0 || rx >= sx || ry >= schematic.height() || rz >= sz) {
            return null;
        }

        int w = schematic.width();
        int l = schematic.length();
        int mx, mz;
        // Undoes the rotation: with width 3 and length 5 at CLOCKWISE_90, world offset (0,0) maps
        // to schematic (0,4) and (4,2) maps to (2,0).
        switch (rotation) {
            case CLOCKWISE_90 -> { mx = rz;     mz = (l - 1) - rx; }
            case CLOCKWISE_180 -> { mx = (w - 1) - rx; mz = (l - 1) - rz; }
            case COUNTERCLOCKWISE_90 -> { mx = (w - 1) - rz; mz = rx; }
            default -> { mx = rx; mz = rz; }
        }
        // The mirror is undone after the rotation, the reverse of rebuildPalette, which mirrors
        // each state before rotating it; FRONT_BACK flips X and LEFT_RIGHT flips Z.
        int lx = mirror == Mirror.FRONT_BACK ? (w - 1) - mx : mx;
        int lz = mirror == Mirror.LEFT_RIGHT ? (l - 1) - mz : mz;

        return transformedPalette[schematic.paletteIndex(lx, ry, lz)];
    }

    private void rebuildPalette() {
        List<BlockState> palette = schematic.palette();
        BlockState[] transformed = new BlockState[palette.size()];
        for (int i = 0; i < transformed.length; i++) {
            transformed[i] = palette.get(i).mirror(mirror).rotate(rotation);
        }
        transformedPalette = transformed;
    }
}
