// Stand-in for Minecraft's LevelRenderState: what the frame renders of the level.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
