// Stand-in for Minecraft's WorldPresets: the world types a new world can be made from (only flat here).
package net.minecraft.world.level.levelgen.presets;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    private WorldPresets() {
    }

    /** The default superflat world: bedrock, two dirt, grass block. */
    public static WorldDimensions createFlatWorldDimensions(RegistryAccess registries) {
        return new WorldDimensions(List.of(Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState()));
    }
}
