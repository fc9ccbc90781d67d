// Stand-in for Fabric Loader's FabricLoader: the running loader's public face.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    /** The running loader. */
    static FabricLoader getInstance() {
        return FabricLoaderImpl.instance();
    }

    /** The game directory. */
    Path getGameDir();
}
