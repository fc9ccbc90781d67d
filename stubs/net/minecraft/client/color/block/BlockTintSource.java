// Stand-in for Minecraft's BlockTintSource: the colour a tinted block face takes in the world.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BlockTintSource {
    /** ARGB tint of the state at the position. */
    int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos);
}
