// Stand-in for Minecraft's BlockColors: tint sources of grass-like and leaf blocks (plains colours).
package net.minecraft.client.color.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    /**
     * Fixed plains colours; Minecraft samples the biome at the position.
     */
    private static final BlockTintSource GRASS = (state, level, pos) -> 0xFF91BD59;
    private static final BlockTintSource FOLIAGE = (state, level, pos) -> 0xFF77AB2F;

    /** The tint source for the state's tint index, or null when that index is not tinted. */
    public BlockTintSource getTintSource(BlockState state, int tintIndex) {
        if (tintIndex != 0) return null;
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        if (id.equals("grass_block") || id.equals("short_grass") || id.equals("tall_grass") || id.endsWith("fern")) {
            return GRASS;
        }
        return id.endsWith("leaves") ? FOLIAGE : null;
    }
}
