// Stand-in for Fabric Loader: reads fabric.mod.json and runs the mods' client entry points, then posts Fabric API events.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.client.player.ClientHotbarScrollEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Loader;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.player.Inventory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the mods and relays game hooks: load reads each fabric.mod.json on the class path, logs
 * its mixin configs and runs its client entry points, and each other override forwards one call to
 * the invoker of the matching Fabric API event or registry. The constructor publishes the instance
 * that FabricLoader.getInstance returns.
 */
public final class FabricLoaderImpl extends Loader implements FabricLoader {
    private static final Logger LOG = LoggerFactory.getLogger("FabricLoader");
    private static final int HOTBAR_SIZE = 9;
    private static volatile FabricLoaderImpl instance;

    public FabricLoaderImpl() {
        instance = this;
    }

    /** The running loader. */
    public static FabricLoaderImpl instance() {
        if (instance == null) {
            throw new IllegalStateException("Fabric Loader is not running");
        }
        return instance;
    }

    @Override
    public Path getGameDir() {
        return Minecraft.getInstance().gameDirectory.toPath();
    }

    /** Reads every fabric.mod.json on the class path and runs its "client" entry points. */
    @Override
    public void load(Minecraft minecraft) {
        ClassLoader classLoader = FabricLoaderImpl.class.getClassLoader();
        try {
            for (URL url : Collections.list(classLoader.getResources("fabric.mod.json"))) {
                JsonObject mod = readJson(url);
                String id = mod.get("id").getAsString();
                for (JsonElement mixins : array(mod, "mixins")) {
                    readMixinConfig(classLoader, id, mixins.isJsonObject()
                            ? mixins.getAsJsonObject().get("config").getAsString() : mixins.getAsString());
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                // Only the "client" entry points run; Fabric Loader also runs "main" entry points
                // on the client, and this stub ignores them.
                for (JsonElement entry : entrypoints == null ? new JsonArray() : array(entrypoints, "client")) {
                    String className = entry.isJsonObject()
                            ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    LOG.info("Running client entry point {} of {}", className, id);
                    // Each value is taken as a plain class name and built with its no-argument
                    // constructor, while Fabric Loader also accepts language adapters and member
                    // references.
                    ClientModInitializer initializer = (ClientModInitializer) Class.forName(className, true, classLoader)
                            .getDeclaredConstructor().newInstance();
                    initializer.onInitializeClient();
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the Fabric mods", e);
        }
    }

    /** Reads a mixin config; the stand-in cannot weave, so its mixins are listed but not applied. */
    private static void readMixinConfig(ClassLoader classLoader, String modId, String name) throws IOException {
        URL url = classLoader.getResource(name);
        if (url == null) {
            throw new IOException("Mixin config " + name + " of " + modId + " is not on the class path");
        }
        JsonObject config = readJson(url);
        int count = array(config, "mixins").size() + array(config, "client").size();
        LOG.info("Mixin config {} of {} read: {} mixin(s) in {} not applied (no weaving here)",
                name, modId, count, config.has("package") ? config.get("package").getAsString() : "?");
    }

    private static JsonObject readJson(URL url) throws IOException {
        try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void registerClientCommands(CommandDispatcher<Object> dispatcher) {
        ClientCommandRegistrationCallback.EVENT.invoker().register(
                (CommandDispatcher<FabricClientCommandSource>) (CommandDispatcher<?>) dispatcher, new Object());
    }

    @Override
    public void tickStart(Minecraft minecraft) {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(minecraft);
    }

    @Override
    public void tickEnd(Minecraft minecraft) {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
    }

    @Override
    public void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        HudElementRegistry.render(graphics, deltaTracker);
    }

    @Override
    public void renderLevel(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector collector,
            LevelRenderState levelState) {
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext(poseStack, collector, levelState));
    }

    /** Asks ClientHotbarScrollEvents.ALLOW about the hotbar turn the scroll would make. */
    @Override
    public boolean scroll(Minecraft minecraft, double deltaX, double deltaY) {
        if (minecraft.player == null) {
            return false;
        }
        Inventory inventory = minecraft.player.getInventory();
        int oldSlot = inventory.getSelectedSlot();
        int newSlot = Math.floorMod(oldSlot - (int) Math.signum(deltaY != 0 ? deltaY : deltaX), HOTBAR_SIZE);
        return !ClientHotbarScrollEvents.ALLOW.invoker().allowScroll(inventory, oldSlot, newSlot, deltaX, deltaY);
    }
}
