package com.soldezo.compat;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.nio.file.Path;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

/** One-line bridges onto the client API, so the rest of the mod calls it in one place. */
public final class McCompat {

    /**
     * Static helpers only; never instantiated.
     */
    private McCompat() {
    }

    /** The open screen, or null. */
    public static Screen screen(Minecraft minecraft) {
        // May be null while no screen is open.
        return minecraft.screen;
    }

    /** Opens a screen; null closes the open one. */
    public static void setScreen(Minecraft minecraft, Screen screen) {
        minecraft.setScreen(screen);
    }

    /** The chat panel, or null before the HUD exists. */
    public static ChatComponent chat(Minecraft minecraft) {
        return minecraft.gui == null ? null : minecraft.gui.getChat();
    }

    /** Shows a message on the action bar. */
    public static void setOverlayMessage(Minecraft minecraft, Component message) {
        // Needs the HUD to exist: unlike chat(), this does not check gui for null, so calling it
        // earlier throws NullPointerException.
        minecraft.gui.setOverlayMessage(message, false);
    }

    /** True while the HUD is hidden (F1). */
    public static boolean isHudHidden(Minecraft minecraft) {
        return minecraft.options.hideGui;
    }

    /** Opens a folder in the system's file manager. */
    public static void openPath(Path path) {
        Util.getPlatform().openPath(path);
    }

    /** The dimensions of a flat world, for a freshly created test world. */
    public static WorldDimensions testWorldDimensions(RegistryAccess registries) {
        // Builds flat-world dimensions from the given registries, so they must be the registries
        // of the world being created.
        return WorldPresets.createFlatWorldDimensions(registries);
    }

    /** The toast manager. */
    public static ToastManager toasts(Minecraft minecraft) {
        return minecraft.getToastManager();
    }

    /** The main render target, which screenshots read. */
    public static RenderTarget mainRenderTarget(Minecraft minecraft) {
        return minecraft.getMainRenderTarget();
    }
}
