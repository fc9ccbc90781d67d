/*
 * Round-trips a sample schematic through each save format SchematicIO offers, imports a hand-built
 * legacy .schematic and a little-endian .mcstructure, and checks that every reader refuses
 * oversized, truncated, out-of-range or unsupported input with a message naming the problem.
 * sample builds the shared 6 by 5 by 7 schematic, legacyRoot and mcstructureRoot build raw NBT
 * roots, and refuses runs SchematicIO.read on a root and checks the exception text.
 */
package com.soldezo.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldezo.nbt.NbtIO;
import com.soldezo.nbt.NbtIOTest;
import com.soldezo.nbt.NbtTag;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SchematicFormatsTest {
    /**
     * Data version of the running game, stamped into samples and saves.
     */
    private static final int DATA_VERSION = SharedConstants.getCurrentVersion().dataVersion().version();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    /**
     * The chest state both imports expect, also used for its waterlogged variants.
     */
    private static final BlockState CHEST = Blocks.CHEST.defaultBlockState()
        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);

    private static BlockState stairs(Direction facing, Half half) {
        return Blocks.OAK_STAIRS.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, facing).setValue(BlockStateProperties.HALF, half);
    }

    /**
     * Palette is air, stone, then every state of seven blocks, cut to the first states entries, so
     * the row's palette size decides which states appear.
     */
    private static Schematic sample(int states) {
        List<BlockState> palette = new ArrayList<>(List.of(AIR, STONE));
        for (Block block : List.of(Blocks.CHEST, Blocks.OAK_STAIRS, Blocks.FURNACE, Blocks.WATER, Blocks.OAK_SLAB,
                Blocks.OAK_LOG, Blocks.GRASS_BLOCK)) {
            palette.addAll(block.getStateDefinition().getPossibleStates());
        }
        palette = palette.subList(0, states);
        BlockIndexArray blocks = BlockIndexArray.create(6 * 5 * 7, palette.size());
        Map<Integer, Schematic.BlockEntityData> entities = new HashMap<>();
        for (int i = 0; i < blocks.size(); i++) {
            // Cell i takes index i * 7 % size; with 141 entries cell 209 gets 1463 % 141 = 53.
            // Each chest cell also gets a block entity keyed by its cell index, with a name and
            // one item that depend on i.
            blocks.set(i, i * 7 % palette.size());
            if (palette.get(blocks.get(i)).is(Blocks.CHEST)) {
                NbtTag.ListTag items = new NbtTag.ListTag();
                items.add(new NbtTag.CompoundTag().putByte("Slot", (byte) i).putString("id", "minecraft:stone")
                    .putInt("count", i + 1));
                entities.put(i, new Schematic.BlockEntityData("minecraft:chest",
                    new NbtTag.CompoundTag().putString("CustomName", "box " + i).put("Items", items)));
            }
        }
        return new Schematic("sample", 6, 5, 7, palette, blocks, entities, new BlockPos(-1, 0, -3),
            new BlockPos(100, 64, -20), DATA_VERSION, 0);
    }

    /**
     * Each row is format, write version and palette size; the litematic row uses 128 entries, the
     * others 141.
     */
    @ParameterizedTest
    @CsvSource({"SCHEM, 2, 141", "SCHEM, 3, 141", "LITEMATIC, 0, 128", "NBT, 0, 141"})
    void savedSchematicsLoadBackUnchanged(SchematicIO.Format format, int version, int states, @TempDir Path dir) {
        Schematic original = sample(states);
        SchematicIO io = new SchematicIO(dir);
        Path path = io.save(original, "Castle v" + version, format, version, "tester", DATA_VERSION).join();
        // The saved file is named by the given name, spaces kept, plus the format's extension.
        assertEquals("Castle v" + version + format.extension(), path.getFileName().toString());

        // Loaded by file name, with the block limit set to exactly the original volume.
        Schematic loaded = io.load(path.getFileName().toString(), original.volume(), 1 << 20).join();
        assertEquals(List.of(6, 5, 7), List.of(loaded.width(), loaded.height(), loaded.length()));
        // Cell i has x = i % 6, z = i / 6 % 7 and y = i / 42, since one layer holds 6 * 7 = 42
        // cells.
        for (int i = 0; i < original.volume(); i++) {
            assertSame(original.get(i % 6, i / 42, i / 6 % 7), loaded.get(i % 6, i / 42, i / 6 % 7), "cell " + i);
        }
        assertEquals(original.blockEntities(), loaded.blockEntities());
        assertEquals(0, loaded.unknownStates());
        // Only the SCHEM round trip is required to keep copyOffset.
        if (format == SchematicIO.Format.SCHEM) {
            assertEquals(original.copyOffset(), loaded.copyOffset());
        }
    }

    private static NbtTag.ListTag list(NbtTag... elements) {
        NbtTag.ListTag list = new NbtTag.ListTag();
        Arrays.stream(elements).forEach(list::add);
        return list;
    }

    private static NbtTag.ListTag ints(int... values) {
        return list(Arrays.stream(values).mapToObj(NbtTag.IntTag::new).toArray(NbtTag[]::new));
    }

    /**
     * A 2 by 2 by 3 legacy root with Alpha materials and twelve Blocks and twelve Data bytes, one
     * of each per cell.
     */
    private static NbtTag.CompoundTag legacyRoot() {
        return new NbtTag.CompoundTag().putShort("Width", (short) 2).putShort("Height", (short) 2)
            .putShort("Length", (short) 3).putString("Materials", "Alpha")
            .putByteArray("Blocks", new byte[] {1, 53, 54, 17, 0, 35, (byte) 253, 1, 53, 1, 0, 98})
            .putByteArray("Data", new byte[] {0, 5, 3, 4, 0, 14, 0, 0, 2, 1, 0, 0});
    }

    /**
     * A 2 by 3 by 4 mcstructure root with two index layers, a primary one and a water one, over a
     * seven-entry palette; -1 marks no block in a layer.
     */
    private static NbtTag.CompoundTag mcstructureRoot() {
        NbtTag.ListTag primary = new NbtTag.ListTag();
        NbtTag.ListTag water = new NbtTag.ListTag();
        // Entries are appended with z changing fastest, then y, then x, while i numbers the same
        // cell with x fastest, then z, then y, so the checks below only match if the reader maps
        // list positions to cells correctly.
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 3; y++) {
                for (int z = 0; z < 4; z++) {
                    int i = x + z * 2 + y * 8;
                    // The primary index is i % 7 with 6 turned into -1, and even cells get water
                    // index 6 in the second layer.
                    primary.add(new NbtTag.IntTag(i % 7 == 6 ? -1 : i % 7));
                    water.add(new NbtTag.IntTag(i % 2 == 0 ? 6 : -1));
                }
            }
        }
        NbtTag.ListTag palette = list(
            new NbtTag.CompoundTag().putString("name", "minecraft:stone").put("states", new NbtTag.CompoundTag()),
            new NbtTag.CompoundTag().putString("name", "minecraft:oak_stairs").put("states",
                new NbtTag.CompoundTag().putInt("weirdo_direction", 1).putByte("upside_down_bit", (byte) 1)),
            new NbtTag.CompoundTag().putString("name", "minecraft:chest").put("states",
                new NbtTag.CompoundTag().putString("minecraft:cardinal_direction", "south")),
            new NbtTag.CompoundTag().putString("name", "minecraft:air"),
            new NbtTag.CompoundTag().putString("name", "minecraft:mystery_block"),
            new NbtTag.CompoundTag().putString("name", "minecraft:structure_void"),
            new NbtTag.CompoundTag().putString("name", "minecraft:water").put("states",
                new NbtTag.CompoundTag().putInt("liquid_depth", 0)));
        NbtTag.CompoundTag structure = new NbtTag.CompoundTag()
            .put("block_indices", list(primary, water))
            .put("palette", new NbtTag.CompoundTag().put("default",
                new NbtTag.CompoundTag().put("block_palette", palette)));
        return new NbtTag.CompoundTag().putInt("format_version", 1).put("size", ints(2, 3, 4))
            .put("structure", structure);
    }

    @Test
    void importsLegacySchematicAndBedrockStructure(@TempDir Path dir) throws IOException {
        SchematicIO io = new SchematicIO(dir);
        NbtIO.writeFile(dir.resolve("old.schematic"), "Schematic", legacyRoot());
        Schematic legacy = io.load("old.schematic", 12, 1 << 20).join();
        // Expected states in cell order, cell i at x = i % 2, z = i / 2 % 3, y = i / 6.
        BlockState[] expected = {STONE, stairs(Direction.WEST, Half.TOP), CHEST,
            Blocks.OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X), AIR,
            Blocks.RED_WOOL.defaultBlockState(), AIR, STONE, stairs(Direction.SOUTH, Half.BOTTOM),
            Blocks.GRANITE.defaultBlockState(), AIR, Blocks.STONE_BRICKS.defaultBlockState()};
        assertEquals(List.of(2, 2, 3), List.of(legacy.width(), legacy.height(), legacy.length()));
        for (int i = 0; i < expected.length; i++) {
            assertSame(expected[i], legacy.get(i % 2, i / 6, i / 2 % 3), "legacy cell " + i);
        }
        assertEquals(1, legacy.unknownStates());

        // Written by NbtIOTest.littleEndian and loaded by bare name, so the loader must find the
        // .mcstructure file itself.
        Files.write(dir.resolve("bedrock.mcstructure"), NbtIOTest.littleEndian("", mcstructureRoot()));
        Schematic bedrock = io.load("bedrock", 24, 1 << 20).join();
        assertEquals(List.of(2, 3, 4), List.of(bedrock.width(), bedrock.height(), bedrock.length()));
        for (int i = 0; i < 24; i++) {
            boolean wet = i % 2 == 0;
            // Index 0 gives stone, 1 and 2 give stairs and chest waterlogged on even cells, and 3
            // to 6, including -1, all come out as air.
            BlockState state = switch (i % 7) {
                case 0 -> STONE;
                case 1 -> stairs(Direction.WEST, Half.TOP).setValue(BlockStateProperties.WATERLOGGED, wet);
                case 2 -> CHEST.setValue(BlockStateProperties.WATERLOGGED, wet);
                default -> AIR;
            };
            assertSame(state, bedrock.get(i % 2, i / 8, i / 2 % 4), "bedrock cell " + i);
        }
        assertEquals(1, bedrock.unknownStates());
    }

    /**
     * Runs SchematicIO.read with maxBlocks and requires a SchematicFormatException whose message
     * contains problem.
     */
    private static void refuses(NbtTag.CompoundTag root, long maxBlocks, String problem) {
        SchematicFormatException e = assertThrows(SchematicFormatException.class,
            () -> SchematicIO.read(new NbtIO.NamedTag("", root), "bad", maxBlocks));
        assertTrue(e.getMessage().contains(problem), e.getMessage());
    }

    @Test
    void readersRefuseBrokenOrOversizedFiles(@TempDir Path dir) throws IOException {
        // Each reader gets a limit of one below the 210-cell volume for the size check and 210
        // otherwise, so only the injected fault can trigger.
        Schematic sample = sample(141);
        NbtTag.CompoundTag sponge = SpongeSchematicFormat.write(sample, 2, "t", DATA_VERSION).tag();
        refuses(sponge, 209, "exceeds the configured limit of 209");
        // copy() leaves sponge unchanged for the later cases.
        refuses(sponge.copy().putInt("Version", 4), 210, "Unsupported Sponge schematic version 4");
        byte[] data = sponge.getByteArray("BlockData");
        // Dropping the last BlockData byte leaves 209 cells, since cell 209 uses index 53, below
        // 128, and so takes a single varint byte.
        refuses(sponge.copy().putByteArray("BlockData", Arrays.copyOf(data, data.length - 1)), 210,
            "ends after 209 of 210");
        // 0xFF, 0x7F read as a varint give 127 + 127 * 128 = 16383, far past the 141-entry
        // palette.
        byte[] past = data.clone();
        past[0] = (byte) 0xFF;
        past[1] = 0x7F;
        refuses(sponge.copy().putByteArray("BlockData", past), 210, "palette index 16383");

        NbtTag.CompoundTag lite = LitematicFormat.write(sample, "t", DATA_VERSION).tag();
        // region is edited in place and lite is read again after each edit, so BlockStates is
        // restored before the palette case.
        NbtTag.CompoundTag region = lite.getCompound("Regions").getCompound("sample");
        long[] packed = region.getLongArray("BlockStates");
        refuses(lite, 209, "exceeds the configured limit");
        refuses(lite.copy().putInt("Version", 8), 210, "Unsupported Litematica format version 8");
        // One long fewer in the packed BlockStates array reads as truncated.
        region.putLongArray("BlockStates", Arrays.copyOf(packed, packed.length - 1));
        refuses(lite, 210, "truncated");
        region.putLongArray("BlockStates", packed);
        NbtTag.ListTag states = region.getList("BlockStatePalette");
        // Keeping only the first 100 palette entries leaves cells pointing past the palette.
        region.put("BlockStatePalette", list(states.elements().subList(0, 100).toArray(NbtTag[]::new)));
        refuses(lite, 210, "(palette size 100)");

        // The structure format is checked through a file written and read back.
        StructureNbtFormat.write(dir.resolve("s.nbt"), sample, DATA_VERSION);
        refuses(NbtIO.readFile(dir.resolve("s.nbt"), 1 << 20).tag(), 209, "exceeds the configured limit");

        NbtTag.CompoundTag legacy = legacyRoot();
        refuses(legacy, 11, "exceeds the configured limit");
        // Pocket materials are refused, with the name in the message.
        refuses(legacy.copy().putString("Materials", "Pocket"), 12, "Pocket");
        // Eleven Blocks bytes for twelve cells.
        refuses(legacy.copy().putByteArray("Blocks", new byte[11]), 12, "truncated");

        NbtTag.CompoundTag bedrock = mcstructureRoot();
        refuses(bedrock, 23, "exceeds the configured limit");
        NbtTag.CompoundTag structure = bedrock.getCompound("structure");
        // A single index layer of 23 zeros for 24 cells.
        structure.put("block_indices", list(ints(new int[23])));
        refuses(bedrock, 24, "truncated");
    }
}
