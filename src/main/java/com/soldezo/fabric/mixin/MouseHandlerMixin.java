/*
 * Hands mouse scroll events to the mod before the game's own scroll handling, and skips that
 * handling when the mod reports it used the scroll. Only scrolls on the game's own window reach
 * the mod, and only with no overlay or screen open and a player present who is not a spectator.
 */
package com.soldezo.fabric.mixin;

import com.soldezo.SoldeZo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
abstract class MouseHandlerMixin {
    /**
     * Mirrors the handler's own client field so the injected method can read window, screen and
     * player state.
     */
    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void client_builder_tools$onScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        SoldeZo mod = SoldeZo.get();
        // With no mod instance or a different window handle, the scroll goes through unchanged.
        if (mod == null || window != this.minecraft.getWindow().handle()) {
            return;
        }
        if (this.minecraft.getOverlay() != null || this.minecraft.screen != null || this.minecraft.player == null || this.minecraft.player.isSpectator()) {
            return;
        }

        // Use the vertical offset, falling back to the horizontal one when there is no vertical scroll
        boolean consumed = mod.onScroll(this.minecraft, yOffset != 0.0D ? yOffset : xOffset);
        if (consumed) {
            // Cancelling at the head stops the rest of the game's onScroll from running for this
            // event.
            ci.cancel();
        }
    }
}
