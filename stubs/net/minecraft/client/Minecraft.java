// Stand-in for Minecraft's Minecraft: the client singleton, its tick and frame, and an Executor for client-thread tasks.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.main.Loader;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.CountingSubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.tutorial.Tutorial;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class Minecraft implements Executor {
    private static volatile Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Font font;
    public final Gui gui;
    public final MouseHandler mouseHandler;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;

    private final Loader loader;
    private final Window window = new Window();
    private final RenderTarget mainRenderTarget;
    private final Tutorial tutorial = new Tutorial();
    private final ToastManager toastManager = new ToastManager();
    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private int heldModifiers;
    private CountingSubmitNodeCollector lastFrame;

    /** Creates the client (the singleton); {@code loader} is asked for every mod hook. */
    public Minecraft(File gameDirectory, Loader loader) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.loader = loader;
        this.options = new Options(this, gameDirectory);
        this.font = new Font();
        this.gui = new Gui(this);
        this.mouseHandler = new MouseHandler(this);
        this.mainRenderTarget = new RenderTarget(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** The mod loader this client runs (stand-in only). */
    public Loader loader() {
        return loader;
    }

    /** Opens a screen (null closes it; with no level that means the title screen). */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        if (next == null && level == null) {
            next = new TitleScreen();
        }
        screen = next;
        // This runs on closing too; Minecraft releases keys only when a screen opens.
        KeyMapping.releaseAll();
        if (next != null) {
            next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public DeltaTracker getDeltaTracker() {
        // Always ONE, so the partial tick is always 1; Minecraft's varies with frame timing.
        return DeltaTracker.ONE;
    }

    public boolean hasAltDown() {
        return (heldModifiers & InputWithModifiers.MOD_ALT) != 0;
    }

    public boolean hasControlDown() {
        return (heldModifiers & InputWithModifiers.MOD_CONTROL) != 0;
    }

    public boolean hasShiftDown() {
        return (heldModifiers & InputWithModifiers.MOD_SHIFT) != 0;
    }

    /** Holds modifier keys (InputWithModifiers bits) until set again (stand-in only, for the console). */
    public void setHeldModifiers(int modifiers) {
        this.heldModifiers = modifiers;
    }

    /** The loading overlay; there is none here. */
    public Object getOverlay() {
        return null;
    }

    public Entity getCameraEntity() {
        // Always the player; Minecraft returns its camera entity, which can be another entity when
        // spectating.
        return player;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public Tutorial getTutorial() {
        return tutorial;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    /**
     * Joins a level (stand-in only; WorldOpenFlows calls it): a local server, a player standing on the
     * world's surface at 0.5, 0.5 and the loader's client commands.
     */
    public void joinLevel(ClientLevel newLevel, LevelSettings settings) {
        if (level != null) {
            disconnect();
        }
        CommandDispatcher<Object> clientCommands = new CommandDispatcher<>();
        loader.registerClientCommands(clientCommands);
        ClientPacketListener connection = new ClientPacketListener(this, new IntegratedServer(this, newLevel),
                clientCommands);
        LocalPlayer newPlayer = new LocalPlayer(newLevel, connection, "Player");
        newPlayer.setGameMode(settings.gameType());
        newPlayer.setPos(0.5, newLevel.getSurfaceY(), 0.5);
        level = newLevel;
        player = newPlayer;
        setScreen(null);
        System.out.println("[client] Joined world " + settings.levelName());
    }

    /** Leaves the level for the title screen. */
    public void disconnect() {
        level = null;
        player = null;
        hitResult = null;
        setScreen(new TitleScreen());
    }

    /** Queues a task to run on the client thread during the next tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Ends the client after the current tick. */
    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** One client tick, then one frame (stand-in only, the loop in Main calls it 20 times a second). */
    public void runTick() {
        pick();
        loader.tickStart(this);
        if (screen != null) {
            screen.tick();
        }
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        if (screen == null && player != null) {
            handleClicks();
        }
        loader.tickEnd(this);
        pick();
        renderFrame();
    }

    private void pick() {
        hitResult = player == null ? null : player.pick(player.blockInteractionRange(), 1.0F, false);
    }

    /** Attack clicks no mod consumed break the targeted block; use clicks do nothing. */
    private void handleClicks() {
        while (options.keyAttack.consumeClick()) {
            if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                    && player.getAbilities().mayBuild) {
                // Removes the block at once in any game mode with build rights; Minecraft mines
                // over time outside creative.
                level.removeBlock(hit.getBlockPos(), false);
                pick();
            }
        }
        while (options.keyUse.consumeClick()) {
            // Using items and placing blocks is not modelled.
        }
    }

    private void renderFrame() {
        mainRenderTarget.clear();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(this, mainRenderTarget.image());
        if (level != null && player != null) {
            PoseStack poseStack = new PoseStack();
            CountingSubmitNodeCollector collector = new CountingSubmitNodeCollector();
            LevelRenderState levelState = new LevelRenderState();
            levelState.cameraRenderState.pos = player.getEyePosition(1.0F);
            loader.renderLevel(this, poseStack, collector, levelState);
            lastFrame = collector;
        } else {
            lastFrame = null;
        }
        if (level != null && !options.hideGui) {
            loader.renderHud(graphics, getDeltaTracker());
        }
        if (screen != null) {
            screen.extractRenderStateWithTooltipAndSubtitles(graphics, (int) mouseHandler.xpos(),
                    (int) mouseHandler.ypos(), getDeltaTracker().getGameTimeDeltaPartialTick(false));
        }
    }

    /** The last frame's world collector, null when no level was shown (stand-in only). */
    public CountingSubmitNodeCollector lastFrame() {
        return lastFrame;
    }
}
