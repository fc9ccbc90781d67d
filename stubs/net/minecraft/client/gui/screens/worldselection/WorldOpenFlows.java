// Stand-in for Minecraft's WorldOpenFlows: creates a new world and joins it.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Creates a fresh world from the dimensions the getter builds and joins it at once. */
    public void createFreshLevel(String levelName, LevelSettings settings, WorldOptions options,
            Function<RegistryAccess, WorldDimensions> dimensionsGetter, Screen parent) {
        // Name, options and parent are ignored; nothing is saved to disk.
        WorldDimensions dimensions = dimensionsGetter.apply(RegistryAccess.EMPTY);
        minecraft.joinLevel(new ClientLevel(minecraft, dimensions), settings);
    }
}
