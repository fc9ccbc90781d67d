/*
 * Checks Placement.stateAtWorld against an independent model of mirroring and rotating a 3 by 2 by
 * 4 schematic. For every mirror and rotation pair, each schematic cell is moved to its expected
 * world cell, its horizontal facing is turned the same way, and the state found there must be that
 * exact instance.
 */
package com.soldezo.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.soldezo.schematic.BlockIndexArray;
import com.soldezo.schematic.Schematic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;

class PlacementTest {
    private static final int W = 3;
    private static final int H = 2;
    private static final int L = 4;

    /**
     * Returns oak stairs facing the horizontal direction whose unit step is (dx, dz); any other
     * step throws AssertionError.
     */
    private static BlockState stairs(int dx, int dz) {
        for (Direction direction : BlockStateProperties.HORIZONTAL_FACING.getPossibleValues()) {
            if (direction.getStepX() == dx && direction.getStepZ() == dz) {
                return Blocks.OAK_STAIRS.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, direction);
            }
        }
        throw new AssertionError(dx + "," + dz);
    }

    @Test
    void everyWorldCellMapsBackThroughRotationAndMirror() {
        List<BlockState> palette = new ArrayList<>(Blocks.WATER.getStateDefinition().getPossibleStates());
        for (var block : List.of(Blocks.STONE, Blocks.GRANITE, Blocks.DIORITE, Blocks.ANDESITE, Blocks.BRICKS,
                Blocks.GLASS)) {
            palette.add(block.defaultBlockState());
        }
        // East and north facings, so that both mirrors and every turn change at least one of them.
        palette.add(stairs(1, 0));
        palette.add(stairs(0, -1));
        BlockIndexArray blocks = BlockIndexArray.create(W * H * L, palette.size());
        // Cell i holds palette entry i, so a wrong cell mapping shows up as a different state.
        for (int i = 0; i < blocks.size(); i++) {
            blocks.set(i, i);
        }
        Schematic schematic = new Schematic("p", W, H, L, palette, blocks, Map.of(), BlockPos.ZERO, BlockPos.ZERO,
            -1, 0);
        BlockPos origin = new BlockPos(10, 64, -5);
        Placement placement = new Placement(schematic, origin);

        for (Mirror mirror : Mirror.values()) {
            for (Rotation rotation : Rotation.values()) {
                placement.setMirror(mirror);
                placement.setRotation(rotation);
                // Rotation ordinal counts clockwise quarter turns, since NONE, CLOCKWISE_90,
                // CLOCKWISE_180, COUNTERCLOCKWISE_90 fall in that order; odd counts swap the X and
                // Z sizes.
                int turns = rotation.ordinal();
                int sizeX = turns % 2 == 0 ? W : L;
                int sizeZ = turns % 2 == 0 ? L : W;
                String label = mirror + " " + rotation;
                assertEquals(List.of(sizeX, H, sizeZ),
                    List.of(placement.sizeX(), placement.sizeY(), placement.sizeZ()), label);
                // The cell just past the X extent lies outside the placement and yields null.
                assertNull(placement.stateAtWorld(origin.getX() + sizeX, origin.getY(), origin.getZ()), label);

                for (int y = 0; y < H; y++) {
                    for (int z = 0; z < L; z++) {
                        for (int x = 0; x < W; x++) {
                            // Coordinates are doubled and taken from the centre so they stay
                            // integers for even sizes: with W = 3, x 0..2 gives -2, 0, 2; with L =
                            // 4, z gives -3, -1, 1, 3.
                            int cx = 2 * x - (W - 1);
                            int cz = 2 * z - (L - 1);
                            BlockState expected = schematic.get(x, y, z);
                            int fx = expected.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                                ? expected.getValue(BlockStateProperties.HORIZONTAL_FACING).getStepX() : 0;
                            int fz = expected.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                                ? expected.getValue(BlockStateProperties.HORIZONTAL_FACING).getStepZ() : 0;
                            // In this model FRONT_BACK negates x and LEFT_RIGHT negates z, for
                            // position and facing alike.
                            if (mirror == Mirror.FRONT_BACK) {
                                cx = -cx;
                                fx = -fx;
                            } else if (mirror == Mirror.LEFT_RIGHT) {
                                cz = -cz;
                                fz = -fz;
                            }
                            // Each quarter turn maps (cx, cz) to (-cz, cx); a facing of east, (1,
                            // 0), becomes (0, 1), south.
                            for (int k = 0; k < turns; k++) {
                                int t = cx;
                                cx = -cz;
                                cz = t;
                                t = fx;
                                fx = -fz;
                                fz = t;
                            }
                            // Only states with a horizontal facing are swapped for re-faced
                            // stairs; all others must come through unchanged.
                            if (fx != 0 || fz != 0) {
                                expected = stairs(fx, fz);
                            }
                            // Undoes the centring; e.g. with one turn, cell x 0, z 0 goes from
                            // (-2, -3) to (3, -2), and with sizeX 4 and sizeZ 3 that is offset (3,
                            // 0) from origin.
                            int wx = origin.getX() + (cx + sizeX - 1) / 2;
                            int wz = origin.getZ() + (cz + sizeZ - 1) / 2;
                            // assertSame requires the very same state instance, not merely an
                            // equal one.
                            assertSame(expected, placement.stateAtWorld(wx, origin.getY() + y, wz),
                                label + " cell " + x + "," + y + "," + z);
                        }
                    }
                }
            }
        }
    }
}
