/*
 * Boots a real Fabric client once into a temporary game directory with a singleplayer world, then
 * drives it through Console.run lines (slash commands, key presses, clicks, waits, frame and
 * screenshot dumps) and asserts on the returned output and on state read from SoldeZo.get(). All
 * tests share that one client and world, so reset restores builder mode, ghost rendering,
 * placement, selection, layer mode, inventory and player position before each test. Slow work such
 * as copies and saves is awaited by polling with until, and client-thread state is read through
 * onClient. A config file with out-of-range values is written before boot so the values the mod
 * wrote back can be checked later.
 */
package com.soldezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldezo.gui.BuilderMenuScreen;
import com.soldezo.placement.LayerRange;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Console;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricJobsTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    static String startConfig;

    @BeforeAll
    static void boot() throws Exception {
        Path config = dir.resolve("config/client_builder_tools.json");
        Files.createDirectories(config.getParent());
        // Every value here is rewritten at boot; configClampedAtStart expects 256, 1.0, 512, ALT,
        // 2 and schem in their place.
        Files.writeString(config, "{\"renderRadius\": 999, \"ghostAlpha\": 7.0, \"selectionRaycastDistance\": 9999,"
                + " \"scrollModifier\": \"META\", \"schematicWriteVersion\": 9, \"saveFormat\": \"zip\"}");
        // Starts the client and joins world t directly, so tests begin in-game.
        mc = Main.boot("--loader", "fabric", "--gameDir", dir.toString(), "--quickPlaySingleplayer", "t");
        // Read after boot, so it holds the file as the mod rewrote it, not the JSON written above.
        startConfig = Files.readString(config);
    }

    @BeforeEach
    void reset() {
        // Escape closes any screen left open, such as the builder menu.
        if (mc.screen != null) {
            run("key ESCAPE");
        }
        // B toggles builder mode, so it is only pressed when the mode is on.
        if (SoldeZo.get().builderMode()) {
            run("key B");
        }
        // The ghost command toggles too, so it is only sent when rendering was switched off.
        if (!SoldeZo.get().ghostRenderingEnabled()) {
            run("//builder ghost");
        }
        if (SoldeZo.get().placement() != null) {
            run("//placement remove");
        }
        // Clears the selection, shows all layers, gives dirt and puts the player at 0, -60, 0
        // facing yaw 0 and pitch 0, which later position assertions rely on.
        run("//desel", "//layer mode all", "/give @s minecraft:dirt", "/tp @s 0 -60 0 0 0");
    }

    /**
     * Joins every line of output with a newline, so assertions can match sequences spanning
     * several lines.
     */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            Console.run(line).forEach(l -> out.append(l).append('\n'));
        }
        return out.toString();
    }

    /**
     * Runs the line once, then waits one tick at a time for up to 400 ticks, keeping all output,
     * until the expected text appears; the assertion failure shows everything collected.
     */
    static String until(String line, String expected) {
        String out = run(line);
        for (int i = 0; i < 400 && !out.contains(expected); i++) {
            out += run("wait 1");
        }
        assertTrue(out.contains(expected), out);
        return out;
    }

    /**
     * Builds a 3 × 3 × 3 stone-brick cube from 3, -60, 3 to 5, -58, 5 with a chest at its centre,
     * giving 27 blocks and one block entity.
     */
    static void copyArea() {
        run("/tp @s 0 -60 0", "/fill 3 -60 3 5 -58 5 minecraft:stone_bricks", "/setblock 4 -59 4 minecraft:chest",
                "//pos1 3 -60 3", "//pos2 5 -58 5");
        assertTrue(run("//copy").contains("Copied 3 × 3 × 3 (27 blocks, 1 block entities)."));
    }

    /**
     * Replaces the whole file, so tests call it again with {} to drop their override.
     */
    static void config(String json) throws Exception {
        Files.writeString(dir.resolve("config/client_builder_tools.json"), json);
        String out = run("//builder reload");
        assertTrue(out.contains("Configuration reloaded."), out);
    }

    /**
     * Runs the read on the client thread via execute and blocks the test thread with join until it
     * finishes.
     */
    static <T> T onClient(Supplier<T> read) {
        CompletableFuture<T> value = new CompletableFuture<>();
        mc.execute(() -> value.complete(read.get()));
        return value.join();
    }

    static List<String> labels() {
        return onClient(() -> mc.screen.children().stream().map(w -> ((AbstractWidget) w).getMessage().getString()).toList());
    }

    /**
     * Returns the first child whose class has this simple name; none matching throws
     * NoSuchElementException.
     */
    static AbstractWidget widget(String simpleName) {
        return (AbstractWidget) mc.screen.children().stream()
                .filter(w -> w.getClass().getSimpleName().equals(simpleName)).findFirst().orElseThrow();
    }

    /**
     * Counts pixels in the 168 × 56 rectangle from x 4 and y 4 that differ from the opaque colour
     * 0xFF202428; hud expects none when builder mode is off.
     */
    static int hudPixels(String file) throws Exception {
        run("screenshot " + dir.resolve(file));
        BufferedImage image = ImageIO.read(dir.resolve(file).toFile());
        int count = 0;
        for (int y = 4; y < 60; y++) {
            for (int x = 4; x < 172; x++) {
                count += image.getRGB(x, y) != 0xFF202428 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    void selectArea() {
        // Facing 0, -61, 3, plain //pos1 takes the looked-at block 0, -61, 2 and here takes the
        // player's block; the last line spans 8 × 3 × 7 = 168 from 7, -59, 8 to 0, -61, 2.
        String out = run("/tp @s 0 -60 0 facing 0 -61 3", "//pos1", "//pos2 here", "//pos2 look", "//pos1 7 -59 8");
        assertTrue(out.contains("Position 1 set to 0, -61, 2."), out);
        assertTrue(out.contains("Position 2 set to 0, -60, 0."), out);
        assertTrue(out.contains("Position 2 set to 0, -61, 2."), out);
        assertTrue(out.contains("Position 1 set to 7, -59, 8. (8 × 3 × 7, 168 blocks)"), out);
        // Looking straight ahead hits nothing, so plain //pos1 falls back to the player's block
        // while look reports that no block is in range.
        out = run("/tp @s 0 -60 0 0 0", "//pos1", "//pos2 look");
        assertTrue(out.contains("Position 1 set to 0, -60, 0."), out);
        assertTrue(out.contains("No block in range."), out);

        // With the stick held, attack sets position 1 and use sets position 2 on 1, -61, 2, and
        // the block is not broken.
        out = run("/give @s minecraft:stick", "/tp @s 0 -60 0 facing 2 -61 3", "attack", "use");
        assertTrue(out.contains("Position 1 set to 1, -61, 2."), out);
        assertTrue(out.contains("Position 2 set to 1, -61, 2. (1 × 1 × 1, 1 blocks)"), out);
        assertFalse(mc.level.getBlockState(new BlockPos(1, -61, 2)).isAir());

        // In builder mode the same clicks with dirt set both positions and still leave the block
        // in place.
        out = run("/give @s minecraft:dirt", "key B", "/tp @s 0 -60 0 facing 0 -61 3", "attack", "use", "key B");
        assertTrue(out.contains("Position 1 set to 0, -61, 2."), out);
        assertTrue(out.contains("Position 2 set to 0, -61, 2."), out);
        assertFalse(mc.level.getBlockState(new BlockPos(0, -61, 2)).isAir());
        assertEquals(new BlockPos(0, -61, 2), SoldeZo.get().selection().pos2());

        assertTrue(run("//desel").contains("Selection cleared."));
        assertNull(SoldeZo.get().selection().pos1());
        assertNull(SoldeZo.get().selection().pos2());
    }

    @Test
    void copy() throws Exception {
        assertTrue(run("//copy").contains("Set both positions first."));
        copyArea();

        // From -60, -64, -60 to 60, 200, 60 is 121 × 265 × 121 = 3,879,865 blocks; the second copy
        // is refused while the first is running.
        String out = run("//pos1 -60 -64 -60", "//pos2 60 200 60", "//copy", "//copy");
        assertTrue(out.contains("Copying 3,879,865 blocks…"), out);
        assertTrue(out.contains("A copy is already running."), out);
        until("wait 1", "Copied 121 × 265 × 121");

        config("{\"maxCopyVolume\": 10}");
        out = run("//pos1 3 -60 3", "//pos2 5 -58 5", "//copy");
        assertTrue(out.contains("The selection holds 27 blocks; the limit is 10."), out);
        config("{}");
        // Y -65 lies below the allowed range of -64 to 319.
        out = run("//pos1 3 -65 3", "//copy");
        assertTrue(out.contains("The selection must lie between Y -64 and Y 319."), out);
        // 5000 and 5001 fall in the same chunk on both axes, so one unloaded chunk is reported and
        // no job starts.
        out = run("//pos1 5000 -60 5000", "//pos2 5001 -60 5001", "//copy");
        assertTrue(out.contains("1 chunks of the selection are not loaded."), out);
        assertNull(SoldeZo.get().copyJob());
    }

    @Test
    void save() throws Exception {
        copyArea();
        until("//schem save j3a schem", "Saved j3a.schem (Sponge v2).");
        until("//schem save j3b litematic", "Saved j3b.litematic.");
        until("//schem save j3c nbt", "Saved j3c.nbt.");
        until("//schem save j3d", "Saved j3d.schem (Sponge v2).");
        // A name leading out of the folder passes parsing but the save itself fails; the slash in
        // the next line fails in the argument parser instead.
        until("//schem save \"../j3e\"", "Save failed: Invalid schematic name '../j3e'");
        assertTrue(run("//schem save j3/f").contains("Expected whitespace to end one argument"));
        // Only the four valid names may end up in the schematics folder.
        try (var files = Files.list(dir.resolve("schematics"))) {
            List<String> names = files.map(p -> p.getFileName().toString()).filter(n -> n.startsWith("j3")).sorted().toList();
            assertEquals(List.of("j3a.schem", "j3b.litematic", "j3c.nbt", "j3d.schem"), names);
        }
        assertTrue(Files.size(dir.resolve("schematics/j3b.litematic")) > 0);
    }

    @Test
    void load() {
        copyArea();
        until("//schem save j4", "Saved j4.schem");
        until("//schem save j4 litematic", "Saved j4.litematic");
        until("//schem save j4 nbt", "Saved j4.nbt");
        run("/tp @s 20 -60 0");
        // The .schem copy is expected at 23, -60, 3, three blocks from the player on x and z,
        // while the litematic and nbt copies are placed at the player's 20, -60, 0.
        until("//schem load j4", "Placed j4 at 23, -60, 3.");
        assertEquals(new BlockPos(23, -60, 3), SoldeZo.get().placement().origin());
        until("//schem load j4.litematic", "Loaded j4: 3 × 3 × 3 (27 blocks).\n[chat] ◆ Builder › Placed j4 at 20, -60, 0.");
        until("//schem load j4.nbt", "Loaded j4: 3 × 3 × 3 (27 blocks).\n[chat] ◆ Builder › Placed j4 at 20, -60, 0.");
        until("//schem load j4none", "No schematic named j4none.");
    }

    @Test
    void list() {
        copyArea();
        until("//schem save j5a", "Saved j5a");
        until("//schem save \"j5 b\" litematic", "Saved j5 b.litematic");
        // The .schem file is listed and completed without its extension, other formats with
        // theirs, and a name with a space is quoted.
        String out = until("//schem list", " - j5a\n");
        assertTrue(out.contains(" - j5 b.litematic\n"), out);
        assertTrue(run("tab //schem load j5").contains("[tab] \"j5 b.litematic\", j5a"));
    }

    @Test
    void placement() {
        copyArea();
        assertTrue(run("//placement place").contains("Placed clipboard at 3, -60, 3."));
        assertTrue(run("//placement info").contains("clipboard from 3, -60, 3 to 5, -58, 5, rotated 0°, mirror none"));
        // Move here uses the player's block, move 1 2 3 shifts by that offset to 8, -58, 4, and
        // mirror x shows as front_back.
        String out = run("/tp @s 7 -60 1", "//placement move here", "//placement move 1 2 3",
                "//placement rotate cw", "//placement mirror x");
        assertTrue(out.contains("Placement moved to 7, -60, 1."), out);
        assertTrue(out.contains("Placement moved to 8, -58, 4."), out);
        assertTrue(out.contains("Placement rotated to 90°."), out);
        assertTrue(out.contains("Placement mirror: front_back."), out);
        assertEquals(Rotation.CLOCKWISE_90, SoldeZo.get().placement().rotation());
        assertEquals(Mirror.FRONT_BACK, SoldeZo.get().placement().mirror());
        // M moves the placement to the block above the one looked at, 0, -60, 2; after removal the
        // same key places the clipboard again there.
        assertTrue(run("/tp @s 0 -60 0 facing 0 -61 3", "key M").contains("Placement moved to 0, -60, 2."));
        assertTrue(run("//placement remove").contains("Placement removed."));
        assertNull(SoldeZo.get().placement());
        assertTrue(run("key M").contains("Placed clipboard at 0, -60, 2."));
        assertTrue(run("//placement remove", "//placement info").contains("There is no placement."));
    }

    @Test
    void layers() {
        copyArea();
        run("//placement place");
        // Single mode shows one layer, up and down step by one, and range switches to a span.
        String out = run("//layer mode single", "//layer set -59", "//layer up", "//layer down", "//layer range -60 -59");
        assertTrue(out.contains("Layer mode: Single layer\n[action bar] Layer Y -59\n[action bar] Layer Y -58\n"
                + "[action bar] Layer Y -59\n[action bar] Layers Y -60 to -59"), out);
        // PAGE_UP and PAGE_DOWN shift the span by one and HOME returns to all layers.
        out = run("key PAGE_UP", "key PAGE_DOWN", "key HOME");
        assertTrue(out.contains("Layers Y -59 to -58\n[action bar] Layers Y -60 to -59\n"
                + "[action bar] Layer mode: All layers"), out);
        assertEquals(LayerRange.Mode.ALL, SoldeZo.get().layers().mode());
        // Scrolling with ALT, the modifier the config holds after boot, moves the layer; plain
        // scrolling and scrolling without a placement do not.
        assertTrue(run("//layer set -60", "scroll 1 ALT").endsWith("[action bar] Layer Y -59\n"));
        assertFalse(run("scroll 1").contains("Layer"));
        assertEquals(-59, SoldeZo.get().layers().current());
        run("//placement remove");
        assertFalse(run("scroll 1 ALT").contains("Layer"));
    }

    @Test
    void ghost() throws Exception {
        copyArea();
        // The 12 ticks give the placement time to compare its blocks with the world before info is
        // read.
        run("//placement place", "wait 12");
        assertTrue(run("//placement info").contains("27 correct, 0 wrong, 0 missing."));
        // Moved by 10, the placement covers 13 to 15 on x; 13, -60, 3 now matches, the dirt at 14,
        // -60, 3 is wrong, and the other 25 blocks are missing.
        run("//placement move 10 0 0", "/setblock 13 -60 3 minecraft:stone_bricks", "/setblock 14 -60 3 minecraft:dirt",
                "wait 12");
        assertTrue(run("//placement info").contains("1 correct, 1 wrong, 25 missing."));

        String frame = run("frame");
        assertTrue(frame.matches("(?s).*debug_quads=\\d+ lines=\\d+ translucent=\\d+.*"), frame);
        // Turning ghosts off must drop the translucent count from the frame dump and lower
        // debug_quads.
        assertTrue(run("//builder ghost").contains("[action bar] Ghost blocks off"));
        String off = run("frame");
        assertFalse(off.contains("translucent"), off);
        assertTrue(count(off, "debug_quads") < count(frame, "debug_quads"), off);
        assertTrue(run("key G").contains("[action bar] Ghost blocks on"));
        assertTrue(SoldeZo.get().ghostRenderingEnabled());

        Path file = dir.resolve("config/client_builder_tools.json");
        // Percentages are stored as fractions, 150 as 1.5 and 40 as 0.4, and out-of-range values
        // are refused by the argument bounds.
        assertTrue(run("//builder brightness 150").contains("Ghost brightness 150%"));
        assertTrue(run("//builder opacity 40").contains("Ghost opacity 40%"));
        assertTrue(run("//builder brightness 300").contains("Integer must not be more than 200, found 300"));
        assertTrue(run("//builder opacity 4").contains("Integer must not be less than 5, found 4"));
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(1.5, json.get("ghostBrightness").getAsDouble(), 1e-6);
        assertEquals(0.4, json.get("ghostAlpha").getAsDouble(), 1e-6);
    }

    /**
     * Returns the first number after type= in the dump, or 0 when the key is absent.
     */
    static int count(String frame, String type) {
        Matcher m = Pattern.compile(type + "=(\\d+)").matcher(frame);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    @Test
    void hud() throws Exception {
        copyArea();
        run("//placement place", "key B");
        // With a placement and builder mode on, more than 500 pixels in the sampled area differ
        // from the reference colour.
        assertTrue(hudPixels("hud_on.png") > 500);
        run("key B");
        assertEquals(0, hudPixels("hud_off.png"));
    }

    @Test
    void menu() {
        copyArea();
        until("//schem save j10menu", "Saved j10menu");
        run("key R");
        assertInstanceOf(BuilderMenuScreen.class, mc.screen);
        run("key SPACE");
        assertTrue(labels().contains("Load & Place"), labels().toString());
        run("key 1");
        AbstractWidget search = widget("EditBox");
        run("click " + (search.getX() + 2) + " " + (search.getY() + 2), "type j10menu");
        // Polls for up to 100 ticks until the typed filter shows a match.
        for (int i = 0; i < 100 && onClient(() -> ((BuilderMenuScreen) mc.screen).visibleFiles()).isEmpty(); i++) {
            run("wait 1");
        }
        assertEquals(List.of("j10menu"), onClient(() -> ((BuilderMenuScreen) mc.screen).visibleFiles()));
        AbstractWidget list = widget("FileListWidget");
        // Double-clicking the first row loads and places the schematic at the clipboard's original
        // corner.
        String out = until("dclick " + (list.getX() + 40) + " " + (list.getY() + 10), "Placed j10menu at 3, -60, 3.");
        run("wait 2");
        // After placing, the menu is expected to show Remove; keys 1 to 3 then switch between
        // views holding Load & Place, Remove and Pos 1 here.
        assertTrue(labels().contains("Remove"), labels().toString());
        run("key 3");
        assertTrue(labels().contains("Pos 1 here"), labels().toString());
        run("key 1");
        assertTrue(labels().contains("Load & Place"), labels().toString());
        run("key 2");
        assertTrue(labels().contains("Remove"), labels().toString());
        run("key ESCAPE");
        assertNull(mc.screen);
    }

    @Test
    void helpAndReload() throws Exception {
        String out = run("//builder", "//builder help");
        // Splitting with limit -1 yields one more part than there are headers, so the header
        // appears exactly once per command.
        assertEquals(2, out.split("Client Builder Tools commands:", -1).length - 1, out);
        assertTrue(out.contains("//desel - clear the selection"), out);
        assertTrue(out.contains("//builder [help | ghost | brightness <20-200> | opacity <5-100> | reload]"), out);

        // With dirt as the selection tool, attack sets position 1 and does not break the block; {}
        // is restored before the assertions so a failure does not leave the override in place.
        config("{\"selectionTool\": \"minecraft:dirt\"}");
        out = run("/tp @s 0 -60 0 facing 0 -61 3", "attack");
        config("{}");
        assertTrue(out.contains("Position 1 set to 0, -61, 2."), out);
        assertFalse(mc.level.getBlockState(new BlockPos(0, -61, 2)).isAir());
    }

    @Test
    void configClampedAtStart() {
        JsonObject json = JsonParser.parseString(startConfig).getAsJsonObject();
        assertEquals(256, json.get("renderRadius").getAsInt());
        assertEquals(1.0, json.get("ghostAlpha").getAsDouble(), 1e-6);
        assertEquals(512, json.get("selectionRaycastDistance").getAsInt());
        assertEquals("ALT", json.get("scrollModifier").getAsString());
        assertEquals(2, json.get("schematicWriteVersion").getAsInt());
        assertEquals("schem", json.get("saveFormat").getAsString());
        assertEquals(12000, json.get("maxGhostBlocks").getAsInt());
    }

    @Test
    void builderModeKey() {
        assertTrue(run("key B").contains("[action bar] Builder mode on"));
        assertTrue(SoldeZo.get().builderMode());
        assertTrue(run("key B").contains("[action bar] Builder mode off"));
        assertFalse(SoldeZo.get().builderMode());
    }

    @Test
    void leavingClears() {
        copyArea();
        run("//placement place", "//pos1 -60 -64 -60", "//pos2 60 200 60", "//copy");
        assertNotNull(SoldeZo.get().copyJob());
        // Disconnecting must clear the selection, the placement and the running copy job.
        mc.execute(mc::disconnect);
        run("wait 2");
        assertNull(mc.level);
        assertNull(SoldeZo.get().selection().pos1());
        assertNull(SoldeZo.get().placement());
        assertNull(SoldeZo.get().copyJob());

        // Opens a new flat creative world so later tests still have a player and level.
        LevelSettings settings = new LevelSettings("t2", GameType.CREATIVE,
                new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false), true, WorldDataConfiguration.DEFAULT);
        mc.execute(() -> mc.createWorldOpenFlows().createFreshLevel("t2", settings, WorldOptions.defaultWithRandomSeed(),
                WorldPresets::createFlatWorldDimensions, new TitleScreen()));
        run("wait 2");
        assertNotNull(mc.player);
    }
}
