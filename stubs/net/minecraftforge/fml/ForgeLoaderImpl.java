// Stand-in for Forge's mod loading: constructs the @Mod classes beside META-INF/mods.toml, then posts Forge's events.
package net.minecraftforge.fml;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Loader;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ForgeLoaderImpl extends Loader {
    private final ForgeLayeredDraw layeredDraw = new ForgeLayeredDraw();

    /** Constructs the mod of every mods.toml, then posts the key mapping and HUD layer events. */
    @Override
    public void load(Minecraft minecraft) {
        // Posted after every mod is constructed, so listeners added in mod constructors receive
        // these events.
        constructMods("META-INF/mods.toml", Mod.class, type -> type.getAnnotation(Mod.class).value(),
                FMLJavaModLoadingContext.class, new FMLJavaModLoadingContext());
        RegisterKeyMappingsEvent.BUS.post(new RegisterKeyMappingsEvent(minecraft.options));
        AddGuiOverlayLayersEvent.BUS.post(new AddGuiOverlayLayersEvent(layeredDraw));
    }

    @Override
    public void registerClientCommands(CommandDispatcher<Object> dispatcher) {
        RegisterClientCommandsEvent.BUS.post(new RegisterClientCommandsEvent(dispatcher));
    }

    @Override
    public void tickStart(Minecraft minecraft) {
        TickEvent.ClientTickEvent.Pre.BUS.post(new TickEvent.ClientTickEvent.Pre());
    }

    @Override
    public void tickEnd(Minecraft minecraft) {
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    @Override
    public void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        layeredDraw.render(graphics, deltaTracker);
    }

    /** Posts the highlight event of the crosshair's target, then runs the custom renderer it was given. */
    @Override
    public void renderLevel(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector collector,
            LevelRenderState levelState) {
        HitResult hit = minecraft.hitResult;
        RenderHighlightEvent event;
        if (hit instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
            RenderHighlightEvent.Block blockEvent = new RenderHighlightEvent.Block(block);
            RenderHighlightEvent.Block.BUS.post(blockEvent);
            event = blockEvent;
        } else if (hit != null && hit.getType() == HitResult.Type.ENTITY) {
            RenderHighlightEvent.Entity entityEvent = new RenderHighlightEvent.Entity();
            RenderHighlightEvent.Entity.BUS.post(entityEvent);
            event = entityEvent;
        } else {
            return;
        }
        if (event.getCustomRenderer() != null) {
            event.getCustomRenderer().render(collector, poseStack, levelState);
        }
    }

    @Override
    public boolean scroll(Minecraft minecraft, double deltaX, double deltaY) {
        return InputEvent.MouseScrollingEvent.BUS.post(new InputEvent.MouseScrollingEvent(deltaX, deltaY));
    }
}
