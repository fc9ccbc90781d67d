// Stand-in seam: what a mod loader stand-in hooks into the client.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public abstract class Loader {
    /** Creates the loader named by --loader: fabric -> net.fabricmc.loader.impl.FabricLoaderImpl,
        forge -> net.minecraftforge.fml.ForgeLoaderImpl, neoforge -> net.neoforged.fml.NeoForgeLoaderImpl
        (reflection, public no-arg constructor). */
    public static Loader create(String name) {
        String className = switch (name) {
            case "fabric" -> "net.fabricmc.loader.impl.FabricLoaderImpl";
            case "forge" -> "net.minecraftforge.fml.ForgeLoaderImpl";
            case "neoforge" -> "net.neoforged.fml.NeoForgeLoaderImpl";
            default -> throw new IllegalArgumentException("Unknown loader '" + name + "' (fabric, forge or neoforge)");
        };
        try {
            return (Loader) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the " + name + " loader", e);
        }
    }

    /** Loads the mod (find + construct the entry point), registers key mappings (add them to
        minecraft.options via Options.addKeyMappings(KeyMapping...)), key categories and HUD layers.
        Called once, after Minecraft is constructed, before the first tick and before the first screen. */
    public abstract void load(Minecraft minecraft);

    /** Called when a world is joined: registers the client commands on the given dispatcher. */
    public abstract void registerClientCommands(CommandDispatcher<Object> dispatcher);

    public abstract void tickStart(Minecraft minecraft);

    public abstract void tickEnd(Minecraft minecraft);

    /** Draws every registered HUD layer. */
    public abstract void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);

    /** The world-render hook, once a frame while a level is shown. Forge posts RenderHighlightEvent.Block
        only while minecraft.hitResult is a BLOCK hit, then calls the custom renderer that was set. */
    public abstract void renderLevel(Minecraft minecraft, PoseStack poseStack,
            SubmitNodeCollector collector, LevelRenderState levelState);

    /** Asked before a scroll turns the hotbar; true = consumed (no hotbar turn). */
    public abstract boolean scroll(Minecraft minecraft, double deltaX, double deltaY);
}
