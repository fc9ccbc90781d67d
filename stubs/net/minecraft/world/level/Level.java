// Stand-in for Minecraft's Level: a world of block states and block entities (storage is the client's).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

public abstract class Level implements BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.<Level>createRegistryKey(Identifier.withDefaultNamespace("dimension")),
            Identifier.withDefaultNamespace("overworld"));

    private final WorldBorder worldBorder = new WorldBorder();

    @Override
    public abstract BlockState getBlockState(BlockPos pos);

    /** Sets the state (flags as in Block.UPDATE_ALL); true when the world changed. */
    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);

    @Override
    public abstract BlockEntity getBlockEntity(BlockPos pos);

    /** The lowest block y. */
    public abstract int getMinY();

    /** The highest block y (inclusive). */
    public abstract int getMaxY();

    public abstract ResourceKey<Level> dimension();

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public RegistryAccess registryAccess() {
        // Always empty here; Minecraft's level returns its world's registries.
        return RegistryAccess.EMPTY;
    }
}
