package com.soldezo.schematic;

import com.soldezo.nbt.NbtIO;
import com.soldezo.nbt.NbtTag;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads the legacy MCEdit ".schematic" file. The grid is a flat byte array (one byte per block of
 * legacy numeric id, with the upper 4 bits in AddBlocks/Add), plus one byte per block of legacy
 * data value. Each (numeric id, data) pair resolves to a modern block state through
 * {@link BlockStateCodec#legacyKey} (the vanilla data-fixer flattening pass). Block entities are
 * not read from this format.
 */
public final class LegacySchematicFormat {
    /** Non-instantiable: all entry points are static. */
    private LegacySchematicFormat() {
    }

    /**
     * @return whether the root looks like a legacy ".schematic": it has the flat "Blocks" block
     *     array and "Data" metadata, and no Sponge Palette. The byte arrays are the discriminator
     *     because a legacy root carries no format tag of its own.
     */
    public static boolean matches(NbtTag.CompoundTag root) {
        // getByteArray returns null for an absent tag. Both arrays must be present, and a Palette
        // tag rules out a legacy file.
        return root.getByteArray("Blocks") != null
                && root.getByteArray("Data") != null
                && !root.contains("Palette");
    }

    /**
     * Reads a legacy ".schematic".
     *
     * @param file the parsed NBT file
     * @param name name for the resulting schematic
     * @param maxVolume largest volume accepted
     */
    public static Schematic read(NbtIO.NamedTag file, String name, long maxVolume) throws IOException {
        NbtTag.CompoundTag root = file.tag();

        // A file without a Materials tag defaults to "Alpha" and is accepted.
        String materials = root.getString("Materials", "Alpha");
        if (!materials.equalsIgnoreCase("Alpha")) {
            throw new SchematicFormatException(
                    "Unsupported .schematic materials '" + materials + "' (only Alpha/Java is supported)");
        }

        int width = root.getUnsignedShortOrInt("Width", 0);
        int height = root.getUnsignedShortOrInt("Height", 0);
        int length = root.getUnsignedShortOrInt("Length", 0);
        SchematicFormatException.checkSize(width, height, length, maxVolume);
        long volume = (long) width * height * length;

        byte[] ids = root.getByteArray("Blocks");
        byte[] data = root.getByteArray("Data");
        // Arrays longer than the volume are accepted; only the first volume entries are read.
        if (ids.length < volume || data.length < volume) {
            throw new SchematicFormatException(
                    "Block data is truncated (" + ids.length + " of " + volume + " blocks)");
        }

        // AddBlocks packs two 4-bit nibbles per byte; Add holds one byte per block.
        byte[] addNibbles = root.getByteArray("AddBlocks");
        byte[] addBytes = root.getByteArray("Add");

        // Resolve every distinct (id, data) combination to a state once; most grids repeat only a
        // handful of combinations.
        BlockState air = Blocks.AIR.defaultBlockState();
        PaletteBuilder palette = PaletteBuilder.withAir();
        // The id is 12 bits and the data 4, so a combined key is at most 4095 << 4 | 15 = 65535.
        // -1 marks a combination not yet resolved.
        int[] legacyToIndex = new int[65536];
        Arrays.fill(legacyToIndex, -1);
        int unknown = 0;
        int blockCount = (int) volume;
        for (int i = 0; i < blockCount; i++) {
            // For example, id byte 5 with add nibble 1 gives id 261. With data 3 the key is 261 <<
            // 4 | 3 = 4179.
            int legacy = blockId(ids, addNibbles, addBytes, i) << 4 | (data[i] & 0xF);
            if (legacyToIndex[legacy] < 0) {
                int id = legacy >>> 4;
                BlockState state;
                // Id 0 is air whatever its data value and is never counted as unknown.
                if (id == 0) {
                    state = air;
                } else {
                    BlockStateCodec.Parsed parsed = BlockStateCodec.parse(
                            BlockStateCodec.legacyKey(id, legacy & 0xF));
                    state = parsed.state();
                    // A legacy id with no current-day counterpart flattens to air: that is an unmapped
                    // block, not a real air block.
                    if (!parsed.exact() || state.isAir()) {
                        unknown++;
                    }
                }
                legacyToIndex[legacy] = palette.indexOf(state);
            }
        }
        // The heap check runs only after the first pass because the array width depends on the
        // final palette size.
        SchematicFormatException.ensureHeapFor(volume, palette.size());

        BlockIndexArray blocks = BlockIndexArray.create(blockCount, palette.size());
        for (int i = 0; i < blockCount; i++) {
            int index = legacyToIndex[blockId(ids, addNibbles, addBytes, i) << 4 | (data[i] & 0xF)];
            // Zero entries are skipped because a freshly created array already holds 0 everywhere.
            if (index != 0) {
                blocks.set(i, index);
            }
        }

        // WorldEdit's offset and origin tags, when present, become the copy offset and the
        // original position.
        BlockPos offset = BlockPos.ZERO;
        if (root.contains("WEOffsetX")) {
            offset = new BlockPos(root.getInt("WEOffsetX", 0), root.getInt("WEOffsetY", 0), root.getInt("WEOffsetZ", 0));
        }
        BlockPos originalPosition = BlockPos.ZERO;
        if (root.contains("WEOriginX")) {
            originalPosition = new BlockPos(
                    root.getInt("WEOriginX", 0), root.getInt("WEOriginY", 0), root.getInt("WEOriginZ", 0));
        }

        return new Schematic(name, width, height, length, palette.states(), blocks,
                new HashMap<>(), offset, originalPosition, -1, unknown);
    }

    /** The full legacy numeric id of one block, including the AddBlocks/Add extension bits. */
    private static int blockId(byte[] ids, byte[] addNibbles, byte[] addBytes, int i) {
        int id = ids[i] & 0xFF;
        // AddBlocks wins when both tags are present. An even block takes the low nibble and an odd
        // block the high nibble: the byte 0x21 gives block 0 a 1 and block 1 a 2.
        if (addNibbles != null && i >> 1 < addNibbles.length) {
            int add = (i & 1) == 0 ? addNibbles[i >> 1] & 0xF : (addNibbles[i >> 1] & 0xF0) >> 4;
            id |= add << 8;
        } else if (addBytes != null && i < addBytes.length) {
            // Only the low 4 bits of Add are used, so the id stays within 12 bits and within the
            // lookup table.
            id |= (addBytes[i] & 0xF) << 8;
        }
        return id;
    }
}
