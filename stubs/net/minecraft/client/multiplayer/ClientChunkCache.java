// Stand-in for Minecraft's ClientChunkCache: the chunks within 8 of the player's chunk are loaded.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public class ClientChunkCache {
    private static final int VIEW_DISTANCE = 8;
    private final Minecraft minecraft;

    public ClientChunkCache(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** True when the chunk lies within the view distance of the player's chunk. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return false;
        }
        int playerChunkX = player.blockPosition().getX() >> 4;
        int playerChunkZ = player.blockPosition().getZ() >> 4;
        // This uses a fixed radius, whereas the real cache reports the chunks it has received.
        return Math.abs(chunkX - playerChunkX) <= VIEW_DISTANCE && Math.abs(chunkZ - playerChunkZ) <= VIEW_DISTANCE;
    }
}
