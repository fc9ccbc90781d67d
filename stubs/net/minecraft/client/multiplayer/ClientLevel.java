// Stand-in for Minecraft's ClientLevel: a flat overworld from y -64 to 319 with placed blocks kept in maps.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class ClientLevel extends Level {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;
    private final List<BlockState> layers;
    private final Long2ObjectOpenHashMap<BlockState> changed = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<BlockEntity> blockEntities = new Long2ObjectOpenHashMap<>();
    private final ClientChunkCache chunkSource;

    /** A level whose ground is the dimensions' flat layers, bottom first from y -64. */
    public ClientLevel(Minecraft minecraft, WorldDimensions dimensions) {
        this.layers = List.copyOf(dimensions.flatLayers());
        this.chunkSource = new ClientChunkCache(minecraft);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (y < MIN_Y || y > MAX_Y) {
            return Blocks.VOID_AIR.defaultBlockState();
        }
        BlockState state = changed.get(pos.asLong());
        return state != null ? state : generated(y);
    }

    private BlockState generated(int y) {
        return y - MIN_Y < layers.size() ? layers.get(y - MIN_Y) : Blocks.AIR.defaultBlockState();
    }

    /** Sets the block; a block entity comes and goes with the block that has one. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is ignored in this stub, so no neighbour updates or block-change
        // notifications are sent, unlike Minecraft's Level, which uses the flags to decide on
        // those.
        int y = pos.getY();
        BlockState old = getBlockState(pos);
        if (y < MIN_Y || y > MAX_Y || old == state) {
            return false;
        }
        long key = pos.asLong();
        if (state == generated(y)) {
            changed.remove(key);
        } else {
            changed.put(key, state);
        }
        if (!state.hasBlockEntity() || old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
        }
        Block block = state.getBlock();
        if (state.hasBlockEntity() && block instanceof EntityBlock entityBlock && !blockEntities.containsKey(key)) {
            blockEntities.put(key, entityBlock.newBlockEntity(pos.immutable(), state));
        }
        return true;
    }

    /** Replaces the block with air. */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // This stub always places air and ignores isMoving, whereas Minecraft's Level places the
        // block form of the position's fluid state, so removing a waterlogged block there leaves
        // water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getMaxY() {
        return MAX_Y;
    }

    /** The y a player stands at on the flat ground. */
    public int getSurfaceY() {
        return MIN_Y + layers.size();
    }

    @Override
    public ResourceKey<Level> dimension() {
        return Level.OVERWORLD;
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }
}
