/*
 * Client-only NeoForge mod that builds the shared SoldeZo core from the game directory and passes
 * it a set of builder key bindings. It subscribes registration handlers (key mappings, HUD layer)
 * on the mod bus and runtime handlers (client commands, tick start and end, world geometry, mouse
 * scroll) on the game bus. Each handler passes the event's data straight to the core or to the
 * command class. The key bindings are built in the constructor because registerKeys later reads
 * them through keys.all().
 */
package com.soldezo.neoforge;

import com.soldezo.Constants;
import com.soldezo.SoldeZo;
import com.soldezo.command.BuilderCommands;
import com.soldezo.input.BuilderKeys;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge entry point. Owns the key bindings and forwards NeoForge
 * events into the loader-agnostic {@link SoldeZo} core — no logic
 * lives here, only wiring.
 */
@Mod(value = Constants.MOD_ID, dist = Dist.CLIENT)
public final class SoldeZoNeoForge {

    /**
     * Field initializers run before the constructor body, so tools and category already exist when
     * the constructor calls setKeys and builds BuilderKeys.
     */
    private final SoldeZo tools = SoldeZo.init(FMLPaths.GAMEDIR.get());
    private final BuilderKeys keys;
    private final KeyMapping.Category category =
            new KeyMapping.Category(BuilderKeys.CATEGORY_ID);

    public SoldeZoNeoForge(IEventBus modBus) {
        this.keys = new BuilderKeys(category);
        tools.setKeys(keys);

        // Registration events fire on the mod bus, while tick, render, input and command events
        // fire on NeoForge.EVENT_BUS.
        modBus.addListener(this::registerKeys);
        modBus.addListener(this::registerGuiLayers);

        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.addListener(this::onTickPre);
        NeoForge.EVENT_BUS.addListener(this::onTickPost);
        NeoForge.EVENT_BUS.addListener(this::onSubmitGeometry);
        NeoForge.EVENT_BUS.addListener(this::onScroll);
    }

    private void registerKeys(RegisterKeyMappingsEvent event) {
        // The category is registered along with the mappings that use it, so their grouping can
        // resolve.
        event.registerCategory(category);
        for (var k : keys.all()) event.register(k);
    }

    private void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(
                Identifier.fromNamespaceAndPath(Constants.MOD_ID, "hud"),
                (graphics, deltaTracker) -> tools.hud().render(graphics, deltaTracker));
    }

    private void registerCommands(RegisterClientCommandsEvent event) {
        BuilderCommands.register(event.getDispatcher());
    }

    private void onTickPre(ClientTickEvent.Pre event) {
        tools.onClientTickStart(Minecraft.getInstance());
    }

    private void onTickPost(ClientTickEvent.Post event) {
        tools.onClientTickEnd(Minecraft.getInstance());
    }

    private void onSubmitGeometry(SubmitCustomGeometryEvent event) {
        // Geometry is submitted only while the core reports an active world overlay.
        if (tools.hasWorldOverlay()) {
            tools.worldRenderer().submit(
                    event.getPoseStack(),
                    event.getSubmitNodeCollector(),
                    event.getLevelRenderState().cameraRenderState.pos);
        }
    }

    private void onScroll(InputEvent.MouseScrollingEvent event) {
        // Vertical scroll is preferred, and horizontal is the fallback when vertical is zero. For
        // example, deltaY 0 and deltaX -1 give dy = -1.
        double dy = event.getScrollDeltaY() != 0 ? event.getScrollDeltaY() : event.getScrollDeltaX();
        // The event is cancelled only when the core consumes the scroll, so unconsumed scrolls
        // reach the game's normal handling.
        if (tools.onScroll(Minecraft.getInstance(), dy)) {
            event.setCanceled(true);
        }
    }
}
