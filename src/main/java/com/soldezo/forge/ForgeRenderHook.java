/*
 * Replaces the vanilla block and entity highlight with a renderer that also draws this mod's world
 * overlay, but only while the overlay is active. For a block target, the custom renderer first
 * redraws a vanilla-style outline and then hands the frame to the world renderer. For an entity
 * target, it draws only the overlay. Both drawing steps take the camera position from the level
 * render state and place geometry relative to it.
 */
package com.soldezo.forge;

import com.soldezo.SoldeZo;
import com.soldezo.compat.McCompat;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.event.RenderHighlightEvent;

/** Hooks {@link SoldeZo#worldRenderer()} into the vanilla highlight events. */
final class ForgeRenderHook {
    private ForgeRenderHook() {}

    static void register(SoldeZo tools) {
        RenderHighlightEvent.Block.BUS.addListener((RenderHighlightEvent.Block event) -> {
            // With no overlay active, the event is left untouched, so the game draws its default
            // highlight.
            if (!tools.hasWorldOverlay()) return false;
            // The hit result is captured here because the custom renderer runs later, during the
            // frame, and needs the targeted block.
            BlockHitResult hit = event.getTarget();
            // The custom renderer draws the vanilla outline itself, followed by the overlay.
            event.setCustomRenderer((collector, poseStack, levelState) ->
                    renderFrame(tools, collector, poseStack, levelState, hit));
            return false;
        });
        RenderHighlightEvent.Entity.BUS.addListener((RenderHighlightEvent.Entity event) -> {
            if (!tools.hasWorldOverlay()) return false;
            // Entity targets pass a null block, so renderFrame skips the outline and submits only
            // the overlay.
            event.setCustomRenderer((collector, poseStack, levelState) ->
                    renderFrame(tools, collector, poseStack, levelState, null));
            return false;
        });
    }

    private static void renderFrame(
            SoldeZo tools,
            SubmitNodeCollector collector,
            PoseStack poseStack,
            LevelRenderState levelState,
            BlockHitResult block) {
        Vec3 camera = levelState.cameraRenderState.pos;
        // The outline is submitted before the overlay, so the overlay is drawn on top of it.
        if (block != null) submitVanillaOutline(collector, poseStack, camera, block);
        tools.worldRenderer().submit(poseStack, collector, camera);
    }

    private static void submitVanillaOutline(
            SubmitNodeCollector collector, PoseStack poseStack, Vec3 camera, BlockHitResult block) {
        Minecraft minecraft = Minecraft.getInstance();
        // The outline is skipped when the target is not a block, when no level is loaded, or while
        // the HUD is hidden.
        if (block.getType() != HitResult.Type.BLOCK || minecraft.level == null || McCompat.isHudHidden(minecraft)) {
            return;
        }
        Entity cameraEntity = minecraft.getCameraEntity();
        // Only a camera entity that is a player allowed to build gets an outline, so spectating
        // another entity shows the overlay alone.
        if (!(cameraEntity instanceof Player player) || !player.getAbilities().mayBuild) return;

        BlockPos pos = block.getBlockPos();
        BlockState state = minecraft.level.getBlockState(pos);
        if (state.isAir() || !minecraft.level.getWorldBorder().isWithinBounds(pos)) return;
        // The shape is taken with the camera entity's collision context, so context-dependent
        // shapes match what that entity sees.
        VoxelShape shape = state.getShape(minecraft.level, pos, CollisionContext.of(cameraEntity));
        poseStack.pushPose();
        // The shape is in block-local coordinates, so it is shifted by the block position minus
        // the camera; a block at x=10 with the camera at x=9.5 is offset by 0.5.
        poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
        collector.submitShapeOutline(poseStack, shape, RenderTypes.linesTranslucent(),
                ARGB.black(102), minecraft.getWindow().getAppropriateLineWidth(), false);
        // Popping the pose keeps this translation from leaking into the overlay submitted
        // afterwards.
        poseStack.popPose();
    }
}
