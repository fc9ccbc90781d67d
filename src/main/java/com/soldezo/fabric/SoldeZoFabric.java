/*
 * Client entry point that creates the tools object from the game directory and wires it into
 * Fabric's client hooks: key mappings, tick start and end, client commands, world rendering, the
 * HUD and hotbar scrolling. Every callback except command registration captures the same tools
 * instance, so they share its state. Key mappings are registered with Fabric before they are
 * handed to the tools.
 */
package com.soldezo.fabric;

import com.soldezo.Constants;
import com.soldezo.SoldeZo;
import com.soldezo.command.BuilderCommands;
import com.soldezo.input.BuilderKeys;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class SoldeZoFabric implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        SoldeZo tools = SoldeZo.init(FabricLoader.getInstance().getGameDir());

        // Keybindings, registered under the mod's own key-binding category.
        BuilderKeys keys = new BuilderKeys(KeyMapping.Category.register(BuilderKeys.CATEGORY_ID));
        for (KeyMapping key : keys.all()) {
            // Each mapping needs Fabric registration to show up in the controls screen and receive
            // input.
            KeyMappingHelper.registerKeyMapping(key);
        }
        tools.setKeys(keys);

        // The tools get both phases: start runs before the game processes the tick, and end runs
        // after it.
        ClientTickEvents.START_CLIENT_TICK.register(tools::onClientTickStart);
        ClientTickEvents.END_CLIENT_TICK.register(tools::onClientTickEnd);

        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, context) -> BuilderCommands.register(dispatcher));

        // World overlay rendering, only while the tools have something to show.
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
            if (tools.hasWorldOverlay()) {
                tools.worldRenderer().submit(context.poseStack(), context.submitNodeCollector(),
                        context.levelState().cameraRenderState.pos);
            }
        });

        // addLast places this layer after the HUD elements already registered, so it draws over
        // them.
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath(Constants.MOD_ID, "hud"),
                (graphics, deltaTracker) -> tools.hud().render(graphics, deltaTracker));

        ScrollHook.register(tools);
    }
}
