// Stand-in for Minecraft's RenderTypes: the render types the mod draws with.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    private static final RenderType LINES_TRANSLUCENT = new RenderType("lines");
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = new RenderType("translucent");

    private RenderTypes() {
    }

    /** Coloured lines with normals and a width. */
    public static RenderType linesTranslucent() {
        return LINES_TRANSLUCENT;
    }

    /** Untextured coloured quads. */
    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    /** Translucent block-model quads. */
    public static RenderType translucentMovingBlock() {
        return TRANSLUCENT_MOVING_BLOCK;
    }
}
