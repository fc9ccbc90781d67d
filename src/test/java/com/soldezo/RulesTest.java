/*
 * Unit checks for three client rules: which heights LayerRange shows in each mode and how it
 * clamps shifts to the given bounds, how BuilderConfig.load clamps or normalizes every setting and
 * writes the result back, and how AreaSelection derives bounds, sizes and volume from two corners.
 */
package com.soldezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldezo.config.BuilderConfig;
import com.soldezo.placement.LayerRange;
import com.soldezo.selection.AreaSelection;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {

    @Test
    void layerModesShowTheirLayersAndShiftsStayInside() {
        LayerRange layers = new LayerRange();
        layers.resetFor(60, 70);
        // Right after resetFor every height is visible, even far outside 60..70, and the reported
        // visible span is the bounds themselves.
        assertTrue(layers.isVisible(-64) && layers.isVisible(300));
        assertEquals(List.of(60, 70), List.of(layers.lowestVisible(60), layers.highestVisible(70)));

        // The first shift switches to SINGLE mode; with bounds 60..70 a shift of 3 lands on 63,
        // and only that layer is visible.
        layers.shift(3, 60, 70);
        assertEquals(LayerRange.Mode.SINGLE, layers.mode());
        assertEquals(63, layers.current());
        assertTrue(layers.isVisible(63) && !layers.isVisible(62) && !layers.isVisible(64));
        // Shifts clamp to the bounds: +100 stops at 70 and -100 at 60.
        layers.shift(100, 60, 70);
        assertEquals(70, layers.current());
        layers.shift(-100, 60, 70);
        assertEquals(60, layers.current());

        // ALL_BELOW shows every height up to and including current, so the visible span within
        // 60..70 becomes 60..65.
        layers.setMode(LayerRange.Mode.ALL_BELOW);
        layers.setCurrent(65);
        assertTrue(layers.isVisible(-64) && layers.isVisible(65) && !layers.isVisible(66));
        assertEquals(List.of(60, 65), List.of(layers.lowestVisible(60), layers.highestVisible(70)));

        layers.setMode(LayerRange.Mode.RANGE);
        // The arguments come high first, yet the range still covers 62..66 inclusive.
        layers.setRange(66, 62);
        assertTrue(layers.isVisible(62) && layers.isVisible(66) && !layers.isVisible(61) && !layers.isVisible(67));
        // A shifted range keeps its width of five: +10 would give 72..76, so it stops with its top
        // at 70, giving 66..70; -10 then stops at the bottom, giving 60..64.
        layers.shift(10, 60, 70);
        assertEquals(List.of(66, 70), List.of(layers.rangeMin(), layers.rangeMax()));
        layers.shift(-10, 60, 70);
        assertEquals(List.of(60, 64), List.of(layers.lowestVisible(60), layers.highestVisible(70)));
    }

    @Test
    void configLoadClampsValuesAndWritesThemBack(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("client_builder_tools.json");
        // Every value is out of range or needs normalizing: numbers past their limits, a padded
        // upper-case format name, a lower-case modifier and a blank tool id.
        Files.writeString(file, """
            {"renderRadius": 9999, "selectionRaycastDistance": 1, "maxGhostBlocks": -5, "ghostAlpha": 0.45,
             "ghostBrightness": 9, "saveFormat": " NBT ", "schematicWriteVersion": 7, "maxSchematicVolume": 0,
             "maxCopyVolume": 9999999999999, "maxSchematicFileMiB": 100000, "copyTimeBudgetMillis": 0,
             "scrollModifier": "shift", "selectionTool": " "}""");
        BuilderConfig config = BuilderConfig.load(dir);
        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // Each row is key, expected value, loaded value; e.g. renderRadius 9999 drops to 256, a
        // raycast distance of 1 rises to 4, and the huge copy volume falls to 2,147,483,639.
        Object[][] rows = {
            {"renderRadius", 256, config.renderRadius},
            {"selectionRaycastDistance", 4, config.selectionRaycastDistance},
            {"maxGhostBlocks", 0, config.maxGhostBlocks},
            {"ghostAlpha", 0.55f, config.ghostAlpha},
            {"ghostBrightness", 2.0f, config.ghostBrightness},
            {"saveFormat", "nbt", config.saveFormat},
            {"schematicWriteVersion", 2, config.schematicWriteVersion},
            {"maxSchematicVolume", 1L, config.maxSchematicVolume},
            {"maxCopyVolume", 2_147_483_639L, config.maxCopyVolume},
            {"maxSchematicFileMiB", 4096, config.maxSchematicFileMiB},
            {"copyTimeBudgetMillis", 1, config.copyTimeBudgetMillis},
            {"scrollModifier", "SHIFT", config.scrollModifier},
            {"selectionTool", "minecraft:stick", config.selectionTool}};
        for (Object[] row : rows) {
            assertEquals(row[1], row[2], (String) row[0]);
            // The file is rewritten with the clamped values, so each saved entry's text must equal
            // String.valueOf of the expected value, e.g. 0.55 for ghostAlpha.
            assertEquals(String.valueOf(row[1]), saved.get((String) row[0]).getAsString(), (String) row[0]);
        }

        // An unparseable file does not fail the load: renderRadius comes back as 48, and the file
        // is replaced with valid JSON holding it.
        Files.writeString(file, "{ not json");
        assertEquals(48, BuilderConfig.load(dir).renderRadius);
        saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(48, saved.get("renderRadius").getAsInt());
    }

    @Test
    void selectionBoundsDoNotDependOnCornerOrder() {
        AreaSelection selection = new AreaSelection();
        // A new selection has no corners yet, so it is not complete.
        assertFalse(selection.isComplete());
        BlockPos a = new BlockPos(5, 70, -3);
        BlockPos b = new BlockPos(-2, 64, 4);
        BlockPos c = new BlockPos(5, 64, 4);
        BlockPos d = new BlockPos(-2, 70, -3);
        // The same box is given as one corner pair, that pair swapped, and the other diagonal; min
        // and max must be identical each time.
        for (BlockPos[] corners : new BlockPos[][] {{a, b}, {b, a}, {c, d}}) {
            selection.setPos1(corners[0]);
            selection.setPos2(corners[1]);
            assertEquals(new BlockPos(-2, 64, -3), selection.min());
            assertEquals(new BlockPos(5, 70, 4), selection.max());
            // Sizes are inclusive: x -2..5 is 8 blocks, y 64..70 is 7, z -3..4 is 8, so the volume
            // is 8 * 7 * 8 = 448.
            assertEquals(List.of(8, 7, 8), List.of(selection.sizeX(), selection.sizeY(), selection.sizeZ()));
            assertEquals(448L, selection.volume());
        }
        // This box has 60,000 * 384 * 60,000 = 1,382,400,000,000 blocks, beyond int range, so the
        // volume must be computed as a long.
        selection.setPos1(new BlockPos(-30_000, -64, -30_000));
        selection.setPos2(new BlockPos(29_999, 319, 29_999));
        assertEquals(60_000L * 384 * 60_000, selection.volume());
    }
}
