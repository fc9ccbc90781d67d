// Stand-in for NeoForge's FMLPaths: the game's folders.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public enum FMLPaths {
    GAMEDIR;

    /** The game directory. */
    public Path get() {
        return Minecraft.getInstance().gameDirectory.toPath();
    }
}
