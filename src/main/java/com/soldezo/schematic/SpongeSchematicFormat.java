/*
 * Converts between Sponge schematic NBT trees and in-memory schematics. Reading finds the body,
 * which is flat or nested under "Schematic", and checks the version and declared dimensions before
 * anything large is allocated. It then sizes the palette from its largest index, checks the heap,
 * parses block states, decodes the VarInt block stream into a BlockIndexArray, and collects block
 * entities, offsets and the name. Writing does the reverse: it renumbers the palette to the states
 * in use, encodes VarInts, and emits either the version 2 flat layout or the version 3 nested
 * layout. Both directions share the index layout x + z*width + y*width*length.
 */
package com.soldezo.schematic;

import com.soldezo.nbt.NbtIO;
import com.soldezo.nbt.NbtTag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reader and writer for the Sponge Schematic format (versions 1-3, conventionally stored as
 * {@code .schem} files). Produces dense indices in schematic coordinates; no world offset is baked
 * in.
 */
public final class SpongeSchematicFormat {
    /** Upper bound (exclusive) on accepted palette indices. */
    private static final int MAX_PALETTE_SIZE = 1_048_576;

    private SpongeSchematicFormat() {}

    /**
     * Every structural problem surfaces as SchematicFormatException. Validation runs in order
     * (version, dimensions, palette, heap) so that nothing sized by the file is allocated before
     * its limits pass.
     */
    public static Schematic read(NbtIO.NamedTag file, String fallbackName, long maxBlocks)
            throws IOException {

        NbtTag.CompoundTag root = file.tag();
        // Version 3 nests everything inside a "Schematic" compound; older versions are flat at root.
        NbtTag.CompoundTag schematic = root;
        // The nested compound is used only when the root has no Width of its own, so a root
        // carrying both Width and a "Schematic" child is still read as flat.
        NbtTag.CompoundTag nested = root.getCompound("Schematic");
        if (nested != null && !root.contains("Width")) {
            schematic = nested;
        }

        // -1 is a sentinel for an absent tag. Versions 1 to 3 otherwise pass; 0, 4 and any other
        // explicit value are rejected below.
        int version = schematic.getInt("Version", -1);
        if (version == -1) {
            // Without a Version tag, a file carrying Palette and BlockData is treated as version 2.
            if (schematic.contains("Palette") && schematic.contains("BlockData")) {
                version = 2;
            } else {
                throw new SchematicFormatException("Missing Version tag; not a Sponge schematic");
            }
        }
        if (version < 1 || version > 3) {
            throw new SchematicFormatException("Unsupported Sponge schematic version " + version);
        }

        // A missing dimension reads as 0, which checkSize rejects as invalid, so volume is
        // positive and at most maxBlocks from here on.
        int width = schematic.getUnsignedShortOrInt("Width", 0);
        int height = schematic.getUnsignedShortOrInt("Height", 0);
        int length = schematic.getUnsignedShortOrInt("Length", 0);
        SchematicFormatException.checkSize(width, height, length, maxBlocks);
        long volume = (long) width * height * length;

        // Gather the palette/data/block-entities from wherever the version keeps them.
        NbtTag.CompoundTag paletteTag;
        byte[] blockData;
        NbtTag.ListTag blockEntitiesTag;
        // Version 3 uses Blocks/Palette, Blocks/Data and Blocks/BlockEntities. Older versions keep
        // Palette and BlockData at the body level and fall back from BlockEntities to
        // TileEntities. A missing entity list stays null and yields no block entities.
        if (version == 3) {
            NbtTag.CompoundTag blocks = schematic.getCompound("Blocks");
            if (blocks == null) {
                throw new SchematicFormatException("Version 3 schematic without Blocks container");
            }
            paletteTag = blocks.getCompound("Palette");
            blockData = blocks.getByteArray("Data");
            blockEntitiesTag = blocks.getList("BlockEntities");
        } else {
            paletteTag = schematic.getCompound("Palette");
            blockData = schematic.getByteArray("BlockData");
            blockEntitiesTag = schematic.getList("BlockEntities");
            if (blockEntitiesTag == null) {
                blockEntitiesTag = schematic.getList("TileEntities");
            }
        }
        if (paletteTag == null || blockData == null) {
            throw new SchematicFormatException("Schematic is missing its block palette or block data");
        }

        // Validate the palette indices and size the palette from the largest one.
        int paletteSize = 0;
        // The palette size is the largest index plus one, not the entry count. For example,
        // indices {0, 5} give a size of 6, and slots 1 to 4 remain air.
        for (var entry : paletteTag.entries().entrySet()) {
            if (!(entry.getValue() instanceof NbtTag.IntTag indexTag)) {
                throw new SchematicFormatException("Palette entry " + entry.getKey() + " is not an int");
            }
            int index = indexTag.value();
            if (index < 0 || index >= MAX_PALETTE_SIZE) {
                throw new SchematicFormatException("Palette index " + index + " out of range");
            }
            paletteSize = Math.max(paletteSize, index + 1);
        }
        if (paletteSize == 0) {
            throw new SchematicFormatException("Empty block palette");
        }
        // This check must wait until the palette is scanned, because the bytes per entry depend on
        // paletteSize.
        SchematicFormatException.ensureHeapFor(volume, paletteSize);
        int dataVersion = schematic.getInt("DataVersion", -1);

        // Gaps in the palette stay air; inexactly parsed states are counted instead of failing.
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState[] states = new BlockState[paletteSize];
        Arrays.fill(states, air);
        int placeholders = 0;
        // The cast is safe because the first pass rejected every non-int entry. If two keys share
        // an index, the one iterated last wins the slot, yet both may be counted as placeholders.
        for (var entry : paletteTag.entries().entrySet()) {
            int index = ((NbtTag.IntTag) entry.getValue()).value();
            var parsed = BlockStateCodec.parse(entry.getKey(), dataVersion);
            states[index] = parsed.state();
            if (!parsed.exact()) {
                placeholders++;
            }
        }

        // Decode the VarInt index stream straight into the index array; no intermediate int[] is
        // materialized.
        BlockIndexArray blocks = BlockIndexArray.create((int) volume, paletteSize);
        // A stream too short for volume entries throws. Bytes after the last needed entry are
        // never read.
        decodeVarInts(blockData, blocks, paletteSize);

        Map<Integer, Schematic.BlockEntityData> blockEntities =
            readBlockEntities(blockEntitiesTag, version, width, height, length);

        // Version 3 stores the copy offset as Offset; older versions store the original minimum
        // there and the copy offset in WorldEdit metadata.
        BlockPos copyOffset = BlockPos.ZERO;
        BlockPos originalMin = BlockPos.ZERO;
        int[] offset = schematic.getIntArray("Offset");
        NbtTag.CompoundTag metadata = schematic.getCompound("Metadata");
        // Offset means the copy offset in version 3 but the original minimum in versions 1 and 2.
        // For those, the copy offset comes from WEOffsetX/Y/Z, with a missing axis read as 0.
        if (version == 3) {
            if (offset != null && offset.length == 3) {
                copyOffset = new BlockPos(offset[0], offset[1], offset[2]);
            }
        } else {
            if (offset != null && offset.length == 3) {
                originalMin = new BlockPos(offset[0], offset[1], offset[2]);
            }
            if (metadata != null && metadata.contains("WEOffsetX")) {
                copyOffset = new BlockPos(metadata.getInt("WEOffsetX", 0),
                    metadata.getInt("WEOffsetY", 0), metadata.getInt("WEOffsetZ", 0));
            }
        }

        // A non-blank Metadata Name overrides the name passed in by the caller.
        String name = fallbackName;
        if (metadata != null) {
            String metadataName = metadata.getString("Name", "");
            if (!metadataName.isBlank()) {
                name = metadataName;
            }
        }

        return new Schematic(name, width, height, length, List.of(states), blocks, blockEntities,
            copyOffset, originalMin, dataVersion, placeholders);
    }

    /**
     * Decodes the VarInt stream of y-major palette indices directly into {@code out}, validating
     * every index against the palette before it is stored.
     */
    private static void decodeVarInts(byte[] data, BlockIndexArray out, int paletteSize)
            throws SchematicFormatException {
        // Each value is little-endian groups of 7 bits, where bit 0x80 means another byte follows.
        // For example, bytes 0xAC 0x02 give 0x2C | (0x02 << 7) = 44 + 256 = 300.
        int cursor = 0;
        int total = out.size();
        for (int i = 0; i < total; i++) {
            int value = 0;
            for (int shift = 0; ; shift += 7) {
                if (cursor >= data.length) {
                    throw new SchematicFormatException(
                        "Block data ends after " + i + " of " + total + " blocks");
                }
                byte current = data[cursor++];
                value |= (current & 0x7F) << shift;
                if ((current & 0x80) == 0) {
                    break;
                }
                // The check runs only after a byte with its continuation bit set, so a fifth byte
                // (shift 28) that still continues is rejected. A value is therefore at most five
                // bytes long.
                if (shift >= 28) {
                    throw new SchematicFormatException("VarInt too long in block data");
                }
            }
            // High bits of a fifth byte can reach the sign bit, and the negative test catches that
            // case as well as indices past the palette.
            if (value < 0 || value >= paletteSize) {
                throw new SchematicFormatException(
                    "Block data references palette index " + value
                        + " (palette size " + paletteSize + ")");
            }
            out.set(i, value);
        }
    }

    /**
     * Entries are skipped silently, not fatally, when they are not compounds, have no 3-element
     * Pos, or lie outside the bounds. For example, with width 4 and length 3, Pos (1,2,2) maps to
     * 1 + 2*4 + 2*4*3 = 33. A later entry at the same position replaces an earlier one.
     */
    private static Map<Integer, Schematic.BlockEntityData> readBlockEntities(NbtTag.ListTag list,
            int version, int width, int height, int length) {
        Map<Integer, Schematic.BlockEntityData> result = new HashMap<>();
        if (list == null) {
            return result;
        }
        for (NbtTag element : list.elements()) {
            if (!(element instanceof NbtTag.CompoundTag entry)) {
                continue;
            }
            int[] position = entry.getIntArray("Pos");
            if (position == null || position.length != 3) {
                continue;
            }
            int x = position[0], y = position[1], z = position[2];
            if (x < 0 || y < 0 || z < 0 || x >= width || y >= height || length <= z) {
                continue;
            }
            // "Id" is preferred and lowercase "id" is the fallback. For versions 1 and 2 only Pos
            // and Id are stripped, so a lowercase "id" key stays inside the copied data.
            String id = entry.getString("Id", entry.getString("id", ""));
            NbtTag.CompoundTag data;
            if (version == 3) {
                NbtTag.CompoundTag inner = entry.getCompound("Data");
                data = inner != null ? inner.copy() : new NbtTag.CompoundTag();
            } else {
                data = entry.copy();
                data.remove("Pos");
                data.remove("Id");
            }
            result.put(x + z * width + y * width * length,
                new Schematic.BlockEntityData(id, data));
        }
        return result;
    }

    /**
     * Serializes a schematic as Sponge version 2 or 3. The writer emits the flat layout for
     * version 2 and the nested {@code Blocks} container for version 3.
     */
    public static NbtIO.NamedTag write(Schematic schematic, int version, String author, int dataVersion) {
        // When called through SchematicIO.save, this unchecked exception completes the returned
        // future exceptionally.
        if (version != 2 && version != 3) {
            throw new IllegalArgumentException("Can only write Sponge schematic version 2 or 3");
        }

        // Re-number the palette so only blocks actually used get an entry.
        List<BlockState> sourcePalette = schematic.palette();
        // remap caches each source index's new index, with -1 meaning not yet seen. PaletteBuilder
        // is consulted once per distinct source index, in order of first appearance in the block
        // stream.
        int[] remap = new int[sourcePalette.size()];
        Arrays.fill(remap, -1);
        PaletteBuilder used = new PaletteBuilder();
        // The buffer is presized to one byte per block plus slack, which exactly fits palettes
        // under 128 entries. The cap keeps the capacity within array size limits.
        ByteArrayOutputStream blockData = new ByteArrayOutputStream(
            (int) Math.min(Integer.MAX_VALUE - 8, schematic.volume() + 16L));
        BlockIndexArray blocks = schematic.blocks();
        int total = blocks.size();
        for (int i = 0; i < total; i++) {
            int original = blocks.get(i);
            int mapped = remap[original];
            if (mapped < 0) {
                mapped = used.indexOf(sourcePalette.get(original));
                remap[original] = mapped;
            }
            writeVarInt(blockData, mapped);
        }

        NbtTag.CompoundTag palette = new NbtTag.CompoundTag();
        for (int i = 0; i < used.size(); i++) {
            palette.putInt(BlockStateCodec.toPaletteKey(used.states().get(i)), i);
        }

        NbtTag.ListTag entities = new NbtTag.ListTag();
        int width = schematic.width(), depth = schematic.length();
        // Emit block entities in index (y-major) order.
        List<Map.Entry<Integer, Schematic.BlockEntityData>> sortedEntities =
            new ArrayList<>(schematic.blockEntities().entrySet());
        sortedEntities.sort(Map.Entry.comparingByKey());
        for (var mapEntry : sortedEntities) {
            int index = mapEntry.getKey();
            // This inverts the read formula. With width 4 and depth 3, index 33 gives x = 33 % 4 =
            // 1, z = (33 / 4) % 3 = 2 and y = 33 / 12 = 2.
            int x = index % width, z = (index / width) % depth, y = index / (width * depth);
            Schematic.BlockEntityData data = mapEntry.getValue();
            NbtTag.CompoundTag entity;
            // Version 3 wraps the stored data in a Data compound. Version 2 flattens it, and Pos
            // and Id are put last so they overwrite any same-named keys copied from the data.
            if (version == 3) {
                entity = new NbtTag.CompoundTag();
                entity.putIntArray("Pos", new int[] {x, y, z});
                entity.putString("Id", data.id());
                entity.put("Data", data.data().copy());
            } else {
                entity = data.data().copy();
                entity.putIntArray("Pos", new int[] {x, y, z});
                entity.putString("Id", data.id());
            }
            entities.add(entity);
        }

        NbtTag.CompoundTag metadata = new NbtTag.CompoundTag();
        metadata.putString("Name", schematic.name());
        metadata.putString("Author", author);
        // The current time is written on each call, so saving the same schematic twice does not
        // produce identical bytes.
        metadata.putLong("Date", System.currentTimeMillis());

        NbtTag.CompoundTag body = new NbtTag.CompoundTag();
        body.putInt("Version", version);
        body.putInt("DataVersion", dataVersion);
        body.put("Metadata", metadata);
        // The short cast keeps the low 16 bits, so a width of 40000 is written as -25536, and a
        // reader must treat it as unsigned to get 40000 back.
        body.putShort("Width", (short) schematic.width());
        body.putShort("Height", (short) schematic.height());
        body.putShort("Length", (short) schematic.length());

        // Version 2 keeps the copy offset in WorldEdit metadata and the original minimum as
        // Offset; version 3 stores the copy offset as Offset.
        BlockPos copyOffset = schematic.copyOffset();
        if (version == 2) {
            metadata.putInt("WEOffsetX", copyOffset.getX());
            metadata.putInt("WEOffsetY", copyOffset.getY());
            metadata.putInt("WEOffsetZ", copyOffset.getZ());
            BlockPos min = schematic.originalMin();
            body.putIntArray("Offset", new int[] {min.getX(), min.getY(), min.getZ()});
            // PaletteMax is the number of renumbered entries, which is also one past the highest
            // index written to BlockData.
            body.putInt("PaletteMax", used.size());
            body.put("Palette", palette);
            body.putByteArray("BlockData", blockData.toByteArray());
            body.put("BlockEntities", entities);
            // Version 2 names the root "Schematic". Version 3 uses an unnamed root whose
            // "Schematic" child has no Width beside it, which is the layout read detects as
            // nested.
            return new NbtIO.NamedTag("Schematic", body);
        } else {
            body.putIntArray("Offset", new int[] {copyOffset.getX(), copyOffset.getY(), copyOffset.getZ()});
            NbtTag.CompoundTag blocksContainer = new NbtTag.CompoundTag();
            blocksContainer.put("Palette", palette);
            blocksContainer.putByteArray("Data", blockData.toByteArray());
            blocksContainer.put("BlockEntities", entities);
            body.put("Blocks", blocksContainer);

            NbtTag.CompoundTag root = new NbtTag.CompoundTag();
            root.put("Schematic", body);
            return new NbtIO.NamedTag("", root);
        }
    }

    /**
     * While bits above the low 7 remain, this emits those 7 with 0x80 set and shifts right
     * unsigned. A negative value therefore still ends after five bytes, and 300 comes out as 0xAC,
     * 0x02.
     */
    private static void writeVarInt(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }
}
