// Stand-in for Minecraft's client main class: starts the client, runs its loop and reads the console.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

/**
 * {@code --loader fabric|forge|neoforge} (default fabric), {@code --gameDir DIR} (default {@code run}),
 * {@code --quickPlaySingleplayer NAME} (straight into a fresh flat creative world).
 *
 * <p>{@link #main} runs the client on the calling thread and reads console lines (see {@link Console})
 * from standard input; end of input quits once the lines read are done (unless no line was read at all,
 * so a client started with no input keeps running until it is stopped).
 *
 * <p>In-process use (tests): {@link #boot(String...)} starts the client on its own thread without
 * reading standard input and returns once the first screen or world is shown; then
 * {@link Console#run(String)} runs one console line and blocks until it is done, returning the output
 * lines it printed. One client per JVM; its thread is a daemon, so it never holds the JVM open.
 */
public final class Main {
    private static final long TICK_NANOS = 50_000_000L;

    private Main() {
    }

    public static void main(String[] args) {
        Minecraft minecraft;
        try {
            minecraft = start(args);
        } catch (RuntimeException e) {
            e.printStackTrace();
            System.exit(1);
            return;
        }
        Thread reader = new Thread(Main::readStandardInput, "Console reader");
        reader.setDaemon(true);
        reader.start();
        System.exit(loop(minecraft) ? 0 : 1);
    }

    /** Starts the client on a new thread (no standard input) and returns it once it shows something. */
    public static Minecraft boot(String... args) {
        if (Minecraft.getInstance() != null) {
            throw new IllegalStateException("A client was already started in this JVM");
        }
        CompletableFuture<Minecraft> started = new CompletableFuture<>();
        Thread thread = new Thread(() -> {
            Minecraft minecraft;
            try {
                minecraft = start(args);
            } catch (Throwable e) {
                started.completeExceptionally(e);
                return;
            }
            started.complete(minecraft);
            loop(minecraft);
        }, "Client thread");
        thread.setDaemon(true);
        thread.start();
        try {
            return started.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException("The client failed to start", e.getCause());
        }
    }

    private static Minecraft start(String[] args) {
        String loaderName = "fabric";
        // Real Minecraft defaults --gameDir to the working directory; this stub uses run instead.
        String gameDir = "run";
        String quickPlay = null;
        // Unlike the real client, which requires --accessToken and --version, this stub requires
        // no option.
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--loader" -> loaderName = value;
                case "--gameDir" -> gameDir = value;
                case "--quickPlaySingleplayer" -> quickPlay = value;
                default -> {
                    continue;
                }
            }
            if (value == null) {
                throw new IllegalArgumentException("Missing value for " + args[i]);
            }
            i++;
        }
        Console.captureStandardOutput();
        File directory = new File(gameDir).getAbsoluteFile();
        directory.mkdirs();
        Minecraft minecraft = new Minecraft(directory, Loader.create(loaderName));
        minecraft.loader().load(minecraft);
        if (quickPlay != null) {
            LevelSettings settings = new LevelSettings(quickPlay, GameType.CREATIVE,
                    new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false), true,
                    WorldDataConfiguration.DEFAULT);
            minecraft.createWorldOpenFlows().createFreshLevel(quickPlay, settings, WorldOptions.defaultWithRandomSeed(),
                    WorldPresets::createFlatWorldDimensions, new TitleScreen());
        } else if (minecraft.options.onboardAccessibility) {
            minecraft.setScreen(new AccessibilityOnboardingScreen(minecraft.options,
                    () -> minecraft.setScreen(new TitleScreen())));
        } else {
            minecraft.setScreen(new TitleScreen());
        }
        return minecraft;
    }

    /** Ticks at 20 a second until stopped; false when a tick crashed. */
    private static boolean loop(Minecraft minecraft) {
        long next = System.nanoTime();
        try {
            while (minecraft.isRunning()) {
                Console.beforeTick(minecraft);
                minecraft.runTick();
                Console.afterTick();
                next += TICK_NANOS;
                long sleep = next - System.nanoTime();
                if (sleep > 0) {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } else if (sleep < -20 * TICK_NANOS) {
                    next = System.nanoTime();
                }
            }
        } catch (Throwable e) {
            System.out.println("[crash] " + e);
            e.printStackTrace();
            Console.stop(e);
            return false;
        }
        System.out.println("[client] Stopping");
        Console.stop(null);
        return true;
    }

    private static void readStandardInput() {
        boolean anyLine = false;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                anyLine = true;
                Console.run(line);
            }
        } catch (IOException | IllegalStateException e) {
            return;
        }
        if (anyLine) {
            try {
                Console.run("quit");
            } catch (IllegalStateException e) {
                // Already stopped.
            }
        }
    }
}
