// Stand-in for NeoForge's mod loading: constructs the client @Mod classes beside neoforge.mods.toml, then posts NeoForge's events.
package net.neoforged.fml;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Loader;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;

public final class NeoForgeLoaderImpl extends Loader {
    private final IEventBus modBus = new EventBus();
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    /** Constructs the mod of every neoforge.mods.toml, then posts the key mapping and GUI layer events on the mod bus. */
    @Override
    public void load(Minecraft minecraft) {
        constructMods("META-INF/neoforge.mods.toml", Mod.class, type -> {
            Mod mod = type.getAnnotation(Mod.class);
            return Arrays.asList(mod.dist()).contains(Dist.CLIENT) ? mod.value() : null;
        }, IEventBus.class, modBus);
        // Posted after construction, on the bus mod constructors received, so their listeners get
        // it.
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        modBus.post(new RegisterGuiLayersEvent(layers));
    }

    @Override
    public void registerClientCommands(CommandDispatcher<Object> dispatcher) {
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
    }

    @Override
    public void tickStart(Minecraft minecraft) {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
    }

    @Override
    public void tickEnd(Minecraft minecraft) {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        layers.values().forEach(layer -> layer.render(graphics, deltaTracker));
    }

    @Override
    public void renderLevel(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector collector,
            LevelRenderState levelState) {
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(poseStack, collector, levelState));
    }

    @Override
    public boolean scroll(Minecraft minecraft, double deltaX, double deltaY) {
        return NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(deltaX, deltaY)).isCanceled();
    }
}
