// Stand-in for Minecraft's OverlayTexture: the packed overlay coordinate for "no overlay".
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** u = 0, v = 10 packed as v << 16 | u. */
    public static final int NO_OVERLAY = 10 << 16;
}
