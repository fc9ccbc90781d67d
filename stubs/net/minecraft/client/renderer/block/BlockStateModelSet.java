// Stand-in for Minecraft's BlockStateModelSet: every MODEL-shaped block state gets a unit-cube model.
package net.minecraft.client.renderer.block;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class BlockStateModelSet {
    private static final BlockStateModel EMPTY = (random, output) -> { };
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();

    /** The model of the state: a cube of six quads for MODEL shapes, else no parts. */
    public BlockStateModel get(BlockState state) {
        // Models are made on first lookup from the block id alone, and every MODEL-shaped state
        // gets the same unit cube, unlike the game, which bakes each state's model from the
        // resource-pack model files.
        return models.computeIfAbsent(state, s -> {
            if (s.getRenderShape() != RenderShape.MODEL) return EMPTY;
            CubePart part = cube(BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath());
            return (random, output) -> output.add(part);
        });
    }

    private record CubePart(Map<Direction, List<BakedQuad>> faces) implements BlockStateModelPart {
        @Override
        public List<BakedQuad> getQuads(Direction side) {
            return side == null ? List.of() : faces.get(side);
        }
    }

    /** Grass blocks tint their top; leaves, grass and ferns tint every face. */
    private static CubePart cube(String id) {
        boolean tintAll = id.endsWith("leaves") || id.equals("short_grass") || id.equals("tall_grass") || id.endsWith("fern");
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (Direction d : Direction.values()) {
            boolean tinted = tintAll || id.equals("grass_block") && d == Direction.UP;
            faces.put(d, List.of(face(d, tinted ? 0 : -1)));
        }
        return new CubePart(faces);
    }

    /** The face's corners, counter-clockwise seen from outside, with UVs (0,0) (0,1) (1,1) (1,0). */
    private static BakedQuad face(Direction d, int tintIndex) {
        float[][] c = switch (d) {
            case DOWN -> new float[][] {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}};
            case UP -> new float[][] {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
            case NORTH -> new float[][] {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}};
            case SOUTH -> new float[][] {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}};
            case WEST -> new float[][] {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}};
            case EAST -> new float[][] {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}};
        };
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        Vector3fc[] positions = new Vector3fc[4];
        long[] uvs = new long[4];
        for (int i = 0; i < 4; i++) {
            positions[i] = new Vector3f(c[i][0], c[i][1], c[i][2]);
            uvs[i] = UVPair.pack(uv[i][0], uv[i][1]);
        }
        return new BakedQuad(positions, uvs, d, new BakedQuad.MaterialInfo(tintIndex));
    }
}
