// Stand-in for Minecraft's CameraRenderState: the camera as the frame sees it.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    /** Camera position in world coordinates. */
    public Vec3 pos = new Vec3(0.0, 0.0, 0.0);
}
