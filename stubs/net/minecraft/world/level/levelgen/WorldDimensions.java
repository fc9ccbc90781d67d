// Stand-in for Minecraft's WorldDimensions: what a new world's overworld is made of (here: flat layers).
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

/** {@code flatLayers} are the block layers from the bottom of the world up; above them is air. */
public record WorldDimensions(List<BlockState> flatLayers) {
}
