/*
 * Runs a scripted end-to-end client test as a queue of steps that the game drives one tick at a
 * time. script() queues every step up front, before any world exists. For that reason the steps
 * read world positions and results through fields, suppliers and one-element arrays that earlier
 * steps fill in when they run. tick() runs the step at the head of the queue and drops it once it
 * returns true. stepTicks counts how long that step has been waiting, which gives waits and
 * timeouts their meaning. An empty queue ends the run as a success, and any throwable ends it as a
 * failure; either way finish() writes the report and stops the client.
 */
package com.soldezo.selftest;

import com.soldezo.SoldeZo;
import com.soldezo.Constants;
import com.soldezo.compat.McCompat;
import com.soldezo.gui.BuilderMenuScreen;
import com.soldezo.nbt.NbtIO;
import com.soldezo.placement.LayerRange;
import com.soldezo.render.PlacementRenderCache;
import com.soldezo.schematic.Schematic;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.tutorial.TutorialSteps;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.WorldOptions;

/**
 * End-to-end client self-test, enabled with
 * {@code -Dclient_builder_tools.selftest=<output directory>}.
 *
 * <p>It boots a fresh creative world, fills an area through commands, then
 * drives the builder workflow by sending commands through the client
 * connection: set selection, copy, save to {@code .schem}, load back, move,
 * partially build the area, inspect the material checker and the
 * single-layer view. Additionally it opens the builder menu, selects a file
 * and places it at the player. Every step asserts the expected state. It
 * captures screenshots into the output directory and always stops the client
 * at the end with a {@code report.txt}.
 */
public final class InGameSelfTest {
    /**
     * System property naming the output directory; a missing or blank value turns the self-test
     * off.
     */
    public static final String PROPERTY = "client_builder_tools.selftest";
    /**
     * Optional property pointing at a directory with sample
     * {@code .litematic} files to import.
     */
    public static final String INPUT_PROPERTY = "client_builder_tools.selftest.input";

    /**
     * Made absolute when the test is created; screenshots, failure.png and report.txt go here.
     */
    private final Path outputDir;
    /**
     * Null when the input property is missing or blank; unlike outputDir it is not made absolute.
     */
    private final Path inputDir;
    /**
     * FIFO queue of pending steps; the head is the step currently running.
     */
    private final Deque<Step> steps = new ArrayDeque<>();
    /**
     * Lines gathered by checks and screenshots, written after the result header in report.txt.
     */
    private final List<String> report = new ArrayList<>();
    /**
     * Counts tick() calls spent on the head step, including the current one; it resets to 0 when a
     * step completes, so the next step sees 1 on its first tick.
     */
    private int stepTicks;
    /**
     * Set first in finish() so that any later tick() calls do nothing, even before the client has
     * stopped.
     */
    private boolean finished;

    /**
     * World positions recorded by the "prepare world" step and read by later steps at run time,
     * never while the script is being built.
     */
    private BlockPos playerPos;
    private BlockPos src;
    private BlockPos srcMax;
    private BlockPos target;

    private InGameSelfTest(Path outputDir, Path inputDir) {
        this.outputDir = outputDir;
        this.inputDir = inputDir;
    }

    /**
     * Returns a self-test when the system property is present, {@code null} for
     * a normal session.
     */
    public static InGameSelfTest fromSystemProperties() {
        // The property must be checked before the script is built, so a normal session queues no
        // steps at all.
        String output = System.getProperty(PROPERTY);
        if (output == null || output.isBlank()) {
            return null;
        }
        String input = System.getProperty(INPUT_PROPERTY);
        InGameSelfTest test = new InGameSelfTest(Path.of(output).toAbsolutePath(),
            input == null || input.isBlank() ? null : Path.of(input));
        // Queues the whole script now; nothing runs until tick() is called with a live client.
        test.script();
        Constants.LOG.warn("In-game self-test enabled, writing results to {}", test.outputDir);
        return test;
    }

    /**
     * Advances the script by at most one step per call. A step that returns false stays at the
     * head and is called again on the next tick, and its stepTicks keeps growing. Throwable, not
     * just Exception, is caught so that AssertionError from checks ends the run as a failure with
     * a report.
     */
    public void tick(Minecraft minecraft) {
        if (finished) {
            return;
        }
        Step step = steps.peek();
        // An empty queue means every step has passed.
        if (step == null) {
            finish(minecraft, true, null);
            return;
        }
        // Incremented before the step runs, so waitTicks(n) completes on the n-th call after the
        // previous step finished.
        stepTicks++;
        try {
            if (step.tick(minecraft)) {
                steps.poll();
                stepTicks = 0;
            }
        } catch (Throwable failure) {
            finish(minecraft, false, failure);
        }
    }

    private SoldeZo tools() {
        return SoldeZo.get();
    }

    // Script

    private void script() {
        // Title screen: dismiss the accessibility onboarding, then create a
        // fresh creative world.
        step(mc -> {
            if (McCompat.screen(mc) instanceof AccessibilityOnboardingScreen) {
                mc.options.onboardAccessibility = false;
                mc.options.save();
                McCompat.setScreen(mc, new TitleScreen());
                return false;
            }
            if (McCompat.screen(mc) instanceof TitleScreen && stepTicks > 40) {
                // The millisecond timestamp gives each run a new world name.
                String name = "cbt_selftest_" + System.currentTimeMillis();
                LevelSettings settings = new LevelSettings(
                    name, GameType.CREATIVE,
                    new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                    true, WorldDataConfiguration.DEFAULT);
                mc.createWorldOpenFlows().createFreshLevel(
                    name, settings,
                    new WorldOptions(20261011L, false, false),
                    McCompat::testWorldDimensions,
                    new TitleScreen());
                return true;
            }
            return false;
        });
        waitUntil("world loaded", 2400, () ->
            Minecraft.getInstance().level != null && Minecraft.getInstance().player != null);
        // Extra settling time after the level and player exist, before commands are sent.
        waitTicks(100);

        run("prepare world", mc -> {
            // Keeps the test from pausing when the window loses focus while it runs unattended.
            mc.options.pauseOnLostFocus = false;
            mc.getTutorial().setStep(TutorialSteps.NONE);
            McCompat.toasts(mc).clear();
            command(mc, "time set noon");
            command(mc, "weather clear");
            // Recorded here rather than while building the script, since the player exists only at
            // run time.
            playerPos = mc.player.blockPosition();
            src = playerPos.offset(3, 0, -6);
            // srcMax is src plus (3,3,3), so the box is 4x4x4; the clipboard size check below
            // depends on it.
            srcMax = src.offset(3, 3, 3);
            // A small hollow house: stone floor/walls, air inside, roof.
            fill(mc, src, srcMax, "minecraft:stone_bricks");
            // Hollows out the 2x2x2 interior from src+1 to srcMax-1, leaving a one-block shell.
            fill(mc, src.offset(1, 1, 1), srcMax.offset(-1, -1, -1), "minecraft:air");
            // Replaces the top layer (y offset 3) with planks as a roof.
            fill(mc, src.offset(0, 3, 0), srcMax, "minecraft:oak_planks");
            // Asymmetric detail blocks.
            setBlock(mc, src.offset(1, 0, 0), "minecraft:oak_stairs[facing=east]");
            setBlock(mc, src.offset(2, 1, 0), "minecraft:glass");
        });

        waitTicks(20);
        run("//pos1 //pos2", mc -> {
            mc.player.connection.sendCommand("/pos1 " + src.getX() + " " + src.getY() + " " + src.getZ());
            mc.player.connection.sendCommand("/pos2 " + srcMax.getX() + " " + srcMax.getY() + " " + srcMax.getZ());
        });
        waitTicks(2);
        check("//pos1 //pos2 set the selection", () ->
            src.equals(tools().selection().pos1()) && srcMax.equals(tools().selection().pos2()));

        // Toggle builder mode with its key.
        run("press builder mode key", mc -> KeyMapping.click(tools().keys().toggleBuilderMode.getDefaultKey()));
        waitTicks(3);
        check("B toggles builder mode", () -> tools().builderMode());

        // Pick pos1/pos2 with the crosshair: left click sets pos1 and must
        // not start breaking the targeted corner block.
        BlockPos[] aimed = new BlockPos[1];
        run("look at pos2 corner and left click", mc -> {
            lookAt(mc.player, srcMax);
            aimed[0] = tools().raycastTarget(mc);
            if (aimed[0] == null) {
                throw new AssertionError("no block under the crosshair");
            }
            KeyMapping.click(mc.options.keyAttack.getDefaultKey());
        });
        waitTicks(5);
        check("left click sets pos1 without breaking the block", () -> {
            BlockPos clicked = tools().selection().pos1();
            if (clicked == null || !clicked.equals(aimed[0])) {
                throw new AssertionError("pos1 after click: " + clicked + ", aimed at " + aimed[0]);
            }
            // Besides pos1 matching the aimed block, the targeted block must still be solid, which
            // shows the click did not break it.
            return !Minecraft.getInstance().level.getBlockState(clicked).isAir();
        });
        // Puts pos1 back to src, since the left click moved it onto the aimed corner and the copy
        // must cover the original box.
        run("restore pos1", mc -> tools().setPos(1, src));
        screenshot("selection");

        run("//copy", mc -> mc.player.connection.sendCommand("/copy"));
        // Waits until no copy job is running and a clipboard exists, with a 400-tick timeout.
        waitUntil("copy finished", 400, () -> tools().copyJob() == null && tools().clipboard() != null);
        check("clipboard is 4x4x4", () ->
            tools().clipboard().width() == 4 && tools().clipboard().height() == 4
                && tools().clipboard().length() == 4);

        run("//schem save", mc -> mc.player.connection.sendCommand("/schem save selftest_house"));
        waitUntil(".schem written", 400, () ->
            Files.isRegularFile(tools().io().directory().resolve("selftest_house.schem"))
                && tools().io().pendingTasks() == 0);

        run("//schem load", mc -> {
            // Drops any existing placement so the wait below can only succeed through the new
            // load.
            tools().removePlacement();
            mc.player.connection.sendCommand("/schem load selftest_house");
        });
        waitUntil("placement created", 400, () ->
            tools().placement() != null && tools().io().pendingTasks() == 0);

        // Move it away from the original spot.
        run("//placement move", mc -> {
            // The move is relative, so the delta is computed from the current origin; for example,
            // an origin equal to src gives "-6 0 0", which leaves the origin on target.
            target = src.offset(-6, 0, 0);
            BlockPos origin = tools().placement().origin();
            mc.player.connection.sendCommand("/placement move "
                + (target.getX() - origin.getX()) + " " + (target.getY() - origin.getY())
                + " " + (target.getZ() - origin.getZ()));
        });
        waitTicks(2);
        check("placement moved", () -> target.equals(tools().placement().origin()));

        // Partial build: floor complete, a gold block where a wall block
        // belongs, walls and roof missing.
        run("partially build", mc -> {
            // Rebuilds the 4x4 floor at target with the stairs in the same spot as the copy, so
            // all 16 floor blocks match; the check asks for at least 15 correct.
            fill(mc, target, target.offset(3, 0, 3), "minecraft:stone_bricks");
            setBlock(mc, target.offset(1, 0, 0), "minecraft:oak_stairs[facing=east]");
            // Offset (0,1,0) is a wall corner, stone bricks in the copy, so this gold block must
            // count as wrong.
            setBlock(mc, target.offset(0, 1, 0), "minecraft:gold_block");
        });
        // Gives the render cache time to rebuild its counts before the snapshot is read.
        waitTicks(40);
        check("material checker counts correct/wrong/missing", () -> {
            PlacementRenderCache.Snapshot s = tools().renderCache().snapshot();
            report.add("    checker: correct=" + s.totalCorrect()
                + " wrong=" + s.totalWrong() + " missing=" + s.totalMissing());
            return s.totalCorrect() >= 15 && s.totalWrong() >= 1 && s.totalMissing() > 0;
        });

        // The whole build from a raised, slightly angled view.
        viewFrom(() -> target.offset(-4, 4, 7), () -> target.offset(2, 1, 2));
        screenshot("placement_all_layers");

        // Single-layer view on the gold-block layer, then cycle with Page Up.
        run("//layer", mc -> {
            mc.player.connection.sendCommand("/layer mode single");
            // Layer target.y+1 is the layer that holds the gold block.
            mc.player.connection.sendCommand("/layer set " + (target.getY() + 1));
        });
        waitTicks(2);
        check("//layer sets single layer", () ->
            tools().layers().mode() == LayerRange.Mode.SINGLE
                && tools().layers().current() == target.getY() + 1);
        run("press Page Up", mc -> KeyMapping.click(tools().keys().layerUp.getDefaultKey()));
        waitTicks(3);
        // One press of the layer-up key must step from target.y+1 to target.y+2.
        check("Page Up moves the layer", () -> tools().layers().current() == target.getY() + 2);
        run("layer back", mc -> mc.player.connection.sendCommand("/layer down"));
        clearChat();
        waitTicks(30);
        screenshot("placement_single_layer");

        run("rotate", mc -> {
            // Switches back to all layers first, so the rotated screenshot shows the whole build.
            mc.player.connection.sendCommand("/layer mode all");
            mc.player.connection.sendCommand("/placement rotate cw");
        });
        clearChat();
        waitTicks(30);
        check("rotation applied", () -> tools().placement().rotation() == Rotation.CLOCKWISE_90);

        // The rotated hologram.
        screenshot("placement_rotated");

        // Unloaded area: copying far away from any loaded chunk is refused.
        run("copy far away", mc -> {
            // Corners 5000 blocks away on both horizontal axes, and the check runs on the very
            // next tick, expecting startCopy to have created no job.
            tools().setPos(1, playerPos.offset(5000, 0, 5000));
            tools().setPos(2, playerPos.offset(5010, 5, 5010));
            tools().startCopy(mc);
        });
        check("copy of unloaded chunks is refused", () -> tools().copyJob() == null);

        // Sample files from the input directory: import each one, check that
        // the block count matches its metadata, render it, and check that
        // exporting and re-importing keeps every block.
        List<Path> litematics = inputLitematics();
        for (Path source : litematics) {
            // Each sample file adds its own import, render and round-trip steps; files are taken
            // in sorted path order.
            scriptLitematic(source);
        }

        // Menu: open the builder menu, verify that the saved template and the
        // first imported sample file show up, then select that file (or the
        // saved template) and place it at the player.
        String menuFile = litematics.isEmpty() ? "selftest_house" : litematics.get(0).getFileName().toString();
        run("prepare menu test", mc -> {
            tools().removePlacement();
            // Returns the player to the spawn spot recorded earlier, because the placement is
            // expected to land relative to the player.
            command(mc, "tp @s " + playerPos.getX() + " " + playerPos.getY() + " " + playerPos.getZ());
        });
        waitTicks(10);
        run("press menu key", mc -> KeyMapping.click(tools().keys().openMenu.getDefaultKey()));
        waitUntil("menu opened and listed " + menuFile, 200, () -> {
            Screen screen = McCompat.screen(Minecraft.getInstance());
            // Waits until the menu screen is open and lists the file, not just until any screen
            // appears.
            return screen instanceof BuilderMenuScreen menu && menu.visibleFiles().contains(menuFile);
        });
        check("menu lists saved and imported files", () -> {
            BuilderMenuScreen menu = (BuilderMenuScreen) McCompat.screen(Minecraft.getInstance());
            report.add("    menu files: " + menu.visibleFiles());
            return menu.visibleFiles().contains("selftest_house");
        });
        screenshot("menu");

        run("load & place from menu", mc -> {
            BuilderMenuScreen menu = (BuilderMenuScreen) McCompat.screen(mc);
            // select returns false when the name is not listed, which ends the run as a failure.
            if (!menu.select(menuFile)) {
                throw new AssertionError("could not select " + menuFile + " in the menu");
            }
            menu.loadSelected();
        });
        waitUntil("placement from menu", 600, () ->
            tools().placement() != null && tools().io().pendingTasks() == 0);
        check("menu placed the selected file at the player", () -> {
            // The expected origin is the player's block position shifted by the clipboard's copy
            // offset.
            BlockPos expected = Minecraft.getInstance().player.blockPosition()
                .offset(tools().clipboard().copyOffset());
            return tools().placement().origin().equals(expected);
        });
        check("all keys are registered (Options -> Controls -> Key Binds)", () -> {
            List<KeyMapping> registered = Arrays.asList(Minecraft.getInstance().options.keyMappings);
            // Every builder key must appear among the client's registered key mappings.
            return registered.containsAll(tools().keys().all());
        });
        waitTicks(40);
        screenshot("menu_placement");

        run("open selection tab", mc -> ((BuilderMenuScreen) McCompat.screen(mc))
            .openTab(2));
        waitTicks(5);
        screenshot("menu_selection");

        run("close menu", mc -> McCompat.setScreen(mc, null));
        waitTicks(5);

        // Place at crosshair: point at a spot on the ground a few blocks away
        // and press the key; the placement must land on top of that block.
        BlockPos[] crosshairTarget = new BlockPos[1];
        run("look at the ground", mc -> lookAt(mc.player,
            mc.player.blockPosition().offset(4, -1, 4)));
        waitTicks(3);
        run("press place-at-crosshair key", mc -> {
            crosshairTarget[0] = tools().raycastTarget(mc);
            if (crosshairTarget[0] == null) {
                throw new AssertionError("no block under the crosshair");
            }
            KeyMapping.click(tools().keys().placeAtCrosshair.getDefaultKey());
        });
        waitTicks(3);
        check("M moves the placement onto the block under the crosshair", () ->
            tools().placement() != null && tools().placement().origin().equals(crosshairTarget[0].above()));
        clearChat();
        waitTicks(20);
        // Proof shot: the ghost right where the player looks.
        screenshot("placed_at_crosshair");
    }

    /**
     * Queues the import, render and export round-trip steps for one sample file. expected and
     * imported are cells filled by earlier steps and read by later ones.
     */
    private void scriptLitematic(Path source) {
        String fileName = source.getFileName().toString();
        int[] expected = new int[1];
        Schematic[] imported = new Schematic[1];
        run("import " + fileName, mc -> {
            try {
                Path copy = tools().io().directory().resolve(fileName);
                Files.createDirectories(copy.getParent());
                // Copies the sample into the tools' directory so that /schem load can find it by
                // file name.
                Files.copy(source, copy, StandardCopyOption.REPLACE_EXISTING);
                // Reads the sample's own NBT with a 512 MiB limit; TotalBlocks falls back to -1
                // when missing, and the import is judged against that number.
                expected[0] = NbtIO.readFile(source, 512 * 1024 * 1024L).tag()
                    .getCompound("Metadata").getInt("TotalBlocks", -1);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            tools().removePlacement();
            mc.player.connection.sendCommand("/schem load " + fileName);
        });
        waitUntil(fileName + " loaded", 600, () ->
            tools().placement() != null && tools().io().pendingTasks() == 0);
        check(fileName + " block count matches its metadata", () -> {
            imported[0] = tools().placement().schematic();
            report.add("    " + fileName + ": " + imported[0].width() + "x" + imported[0].height()
                + "x" + imported[0].length() + ", blocks=" + imported[0].nonAirBlocks()
                + ", metadata TotalBlocks=" + expected[0] + ", unknown states=" + imported[0].unknownStates());
            // Passes only if the non-air count equals the metadata total and no block state was
            // left unresolved.
            return imported[0].nonAirBlocks() == expected[0] && imported[0].unknownStates() == 0;
        });
        run("place " + fileName, mc -> {
            // Raises the render radius so that large samples show fully in the screenshot; a later
            // step sets it to 48.
            tools().config().renderRadius = 128;
            // 12 blocks away from the player on both horizontal axes.
            tools().movePlacementTo(playerPos.offset(12, 0, 12));
        });
        // Camera outside the build, looking diagonally back at it.
        viewFrom(
            () -> playerPos.offset(12 + imported[0].width() + 14, imported[0].height() / 2 + 8,
                12 + imported[0].length() + 14),
            () -> playerPos.offset(12 + imported[0].width() / 2, imported[0].height() / 3,
                12 + imported[0].length() / 2));
        waitTicks(40);
        screenshot("import_" + fileName.replace(".litematic", ""));
        // Export round trip: re-importing the exported file must give the
        // same blocks.
        run("export .litematic", mc -> tools().saveClipboard(mc, "selftest_export.litematic", null));
        waitUntil(".litematic written", 600, () ->
            Files.isRegularFile(tools().io().directory().resolve("selftest_export.litematic"))
                && tools().io().pendingTasks() == 0);
        run("re-import .litematic", mc ->
            mc.player.connection.sendCommand("/schem load selftest_export.litematic"));
        // The identity test on the schematic tells the new load apart from the placement left over
        // from the first import.
        waitUntil("re-import finished", 600, () ->
            tools().placement() != null
                && tools().placement().schematic() != imported[0]
                && tools().io().pendingTasks() == 0);
        check("exported .litematic is identical", () -> {
            Schematic a = imported[0];
            Schematic b = tools().placement().schematic();
            if (a.width() != b.width() || a.height() != b.height() || a.length() != b.length()) {
                return false;
            }
            // Compares every cell in y, z, x order and stops at the first difference.
            for (int y = 0; y < a.height(); y++) {
                for (int z = 0; z < a.length(); z++) {
                    for (int x = 0; x < a.width(); x++) {
                        if (a.get(x, y, z) != b.get(x, y, z)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        });
        run("restore render radius", mc -> tools().config().renderRadius = 48);
    }

    /**
     * Returns an empty list when no input directory is given, when it does not exist or when
     * listing it fails. Only direct children ending in .litematic count, sorted by path.
     */
    private List<Path> inputLitematics() {
        if (inputDir == null || !Files.isDirectory(inputDir)) {
            return List.of();
        }
        // try-with-resources closes the directory stream that Files.list opens.
        try (var files = Files.list(inputDir)) {
            return files.filter(p -> p.getFileName().toString().endsWith(".litematic"))
                .sorted().toList();
        } catch (IOException e) {
            Constants.LOG.warn("Could not list self-test input directory {}", inputDir, e);
            return List.of();
        }
    }

    // Step machinery

    private interface Step {
        /**
         * Returns true when the step is done; false keeps it at the head for the next tick, and a
         * throw fails the whole run.
         */
        boolean tick(Minecraft mc);
    }

    private void step(Step step) {
        steps.add(step);
    }

    /**
     * The action runs exactly once, and the step completes on the same tick.
     */
    private void run(String name, Consumer<Minecraft> action) {
        steps.add(mc -> {
            action.accept(mc);
            return true;
        });
    }

    private void waitTicks(int ticks) {
        // With the counter reset between steps, waitTicks(20) finishes on the 20th tick spent on
        // this step.
        steps.add(mc -> stepTicks >= ticks);
    }

    /**
     * Checks the condition before the timeout, so a condition that turns true on the last allowed
     * tick still passes. With a timeout of 400, the step throws on its 401st tick.
     */
    private void waitUntil(String name, int timeoutTicks, BooleanSupplier condition) {
        steps.add(mc -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (stepTicks > timeoutTicks) {
                throw new AssertionError("timed out waiting for: " + name);
            }
            return false;
        });
    }

    /**
     * Runs in a single tick: it either records a PASS line or throws, and there is no retry.
     */
    private void check(String name, BooleanSupplier condition) {
        steps.add(mc -> {
            if (!condition.getAsBoolean()) {
                throw new AssertionError("check failed: " + name);
            }
            report.add("PASS " + name);
            return true;
        });
    }

    private void clearChat() {
        run("clear chat", mc -> McCompat.chat(mc).clearMessages(false));
    }

    /**
     * Moves the camera with {@code /tp} onto a glass block placed below the
     * viewpoint, then points it at the given block.
     */
    private void viewFrom(Supplier<BlockPos> from, Supplier<BlockPos> at) {
        run("move camera", mc -> {
            BlockPos viewpoint = from.get();
            // The glass block gives the player something to stand on at the viewpoint; the /tp
            // puts the player on the block's centre.
            setBlock(mc, viewpoint.below(), "minecraft:glass");
            command(mc, "tp @s " + (viewpoint.getX() + 0.5) + " " + viewpoint.getY() + " " + (viewpoint.getZ() + 0.5));
        });
        // Waits for the teleport to take effect before aiming, since lookAt works from the
        // player's position at that moment.
        waitTicks(15);
        run("look", mc -> lookAt(mc.player, at.get()));
        clearChat();
        waitTicks(30);
    }

    /**
     * Captures the main render target at scale 1 and ignores the result message; the 10-tick wait
     * after it spaces out later steps.
     */
    private void screenshot(String name) {
        run("screenshot " + name, mc -> {
            try {
                Files.createDirectories(outputDir);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            Screenshot.grab(outputDir.toFile(), name + ".png", McCompat.mainRenderTarget(mc), 1, message -> { });
            report.add("     screenshot " + name + ".png");
        });
        waitTicks(10);
    }

    /**
     * Points the client's rotation at the center of a block, also setting the
     * previous-tick rotation so no interpolation happens.
     */
    private static void lookAt(LocalPlayer player, BlockPos pos) {
        // Aims at the block centre from the eye height, not from the feet.
        double dx = pos.getX() + 0.5 - player.getX();
        double dy = pos.getY() + 0.5 - player.getEyeY();
        double dz = pos.getZ() + 0.5 - player.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // atan2 measures from +X, while yaw 0 faces +Z, hence the 90-degree shift. For a block
        // straight ahead on +Z, dx=0 and dz=1, so the yaw is 90-90=0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90);
        // Negated because a positive pitch looks down; a target above the eye gives dy>0 and so a
        // negative pitch.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        player.setYRot(yaw);
        player.setXRot(pitch);
        player.yRotO = yaw;
        player.xRotO = pitch;
    }

    // Command helpers (building the test world goes through server commands)

    private static void command(Minecraft mc, String command) {
        // Sent through the client connection, so it runs with the player's server permissions as
        // in chat.
        mc.player.connection.sendCommand(command);
    }

    private static void fill(Minecraft mc, BlockPos a, BlockPos b, String block) {
        command(mc, "fill " + a.getX() + " " + a.getY() + " " + a.getZ()
            + " " + b.getX() + " " + b.getY() + " " + b.getZ() + " " + block);
    }

    private static void setBlock(Minecraft mc, BlockPos pos, String block) {
        command(mc, "setblock " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + block);
    }

    // Reporting

    private void finish(Minecraft minecraft, boolean success, Throwable failure) {
        // Builds the report header, plus failure details when present, and then appends the step
        // log. Each file write or screenshot failure is logged and swallowed, so the client is
        // stopped even when output fails.
        finished = true;
        List<String> lines = new ArrayList<>();
        lines.add("Client Builder Tools in-game self-test");
        lines.add("result: " + (success ? "SUCCESS" : "FAILURE"));
        if (failure != null) {
            lines.add("failure: " + failure);
            // The open screen and, for the builder menu, its listed files help explain a failure
            // in a wait or check that depends on the menu.
            lines.add("open screen: " + (McCompat.screen(minecraft) == null
                ? "none" : McCompat.screen(minecraft).getClass().getName()));
            if (McCompat.screen(minecraft) instanceof BuilderMenuScreen menu) {
                lines.add("menu files: " + menu.visibleFiles());
            }
            Constants.LOG.error("In-game self-test failed", failure);
            // Caught separately so that a failed screenshot still lets report.txt be written.
            try {
                Files.createDirectories(outputDir);
                Screenshot.grab(outputDir.toFile(), "failure.png",
                    McCompat.mainRenderTarget(minecraft), 1, message -> { });
            } catch (IOException | RuntimeException e) {
                Constants.LOG.warn("Could not capture failure screenshot", e);
            }
        }
        lines.addAll(report);
        try {
            Files.createDirectories(outputDir);
            Files.write(outputDir.resolve("report.txt"), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Constants.LOG.error("Could not write self-test report", e);
        }
        Constants.LOG.warn("In-game self-test finished: {}", success ? "SUCCESS" : "FAILURE");
        // Stops the client whatever the result, so an unattended run always ends.
        minecraft.stop();
    }
}
