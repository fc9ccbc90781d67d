/*
 * Serves as the mod entry point on Forge and wires the shared SoldeZo instance into the loader's
 * event buses. The field initializer creates that instance from the game directory before the
 * constructor body runs. The constructor then builds the key bindings and hands them to the
 * instance. It also subscribes listeners for key registration, the HUD layer, client commands, the
 * start and end of each client tick, mouse scrolling and the highlight render hook. Each listener
 * forwards straight into the shared instance.
 */
package com.soldezo.forge;

import com.soldezo.Constants;
import com.soldezo.SoldeZo;
import com.soldezo.command.BuilderCommands;
import com.soldezo.input.BuilderKeys;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod(Constants.MOD_ID)
public final class SoldeZoForge {
    /**
     * Field initializers run before the constructor body, so tools already exists when setKeys is
     * called below.
     */
    private final SoldeZo tools = SoldeZo.init(FMLPaths.GAMEDIR.get());

    public SoldeZoForge(FMLJavaModLoadingContext context) {
        // The mappings are created up front, so the key registration listener can register each
        // one that keys.all() returns once the event fires.
        BuilderKeys keys = new BuilderKeys(KeyMapping.Category.register(BuilderKeys.CATEGORY_ID));
        tools.setKeys(keys);

        RegisterKeyMappingsEvent.BUS.addListener((RegisterKeyMappingsEvent event) -> {
            for (KeyMapping key : keys.all()) event.register(key);
        });
        // The HUD layer is added under the mod's own id, and each frame it delegates drawing to
        // the shared HUD.
        Consumer<AddGuiOverlayLayersEvent> registerHud = event ->
                event.getLayeredDraw().add(
                        Identifier.fromNamespaceAndPath(Constants.MOD_ID, "hud"),
                        (graphics, deltaTracker) -> tools.hud().render(graphics, deltaTracker));
        AddGuiOverlayLayersEvent.BUS.addListener(registerHud);
        Consumer<RegisterClientCommandsEvent> registerCommands = event ->
                BuilderCommands.register(event.getDispatcher());
        RegisterClientCommandsEvent.BUS.addListener(registerCommands);
        // The pre and post tick listeners let the shared instance do work at both the start and
        // the end of every client tick.
        Consumer<TickEvent.ClientTickEvent.Pre> tickStart = event -> tools.onClientTickStart(Minecraft.getInstance());
        TickEvent.ClientTickEvent.Pre.BUS.addListener(tickStart);
        Consumer<TickEvent.ClientTickEvent.Post> tickEnd = event -> tools.onClientTickEnd(Minecraft.getInstance());
        TickEvent.ClientTickEvent.Post.BUS.addListener(tickEnd);
        // Vertical wheel movement is preferred; the horizontal delta is used only when the
        // vertical delta is zero, for example on a sideways tilt wheel.
        Predicate<InputEvent.MouseScrollingEvent> scroll = event -> tools.onScroll(Minecraft.getInstance(),
                event.getDeltaY() != 0 ? event.getDeltaY() : event.getDeltaX());
        InputEvent.MouseScrollingEvent.BUS.addListener(scroll);
        ForgeRenderHook.register(tools);
    }
}
