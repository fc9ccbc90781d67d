/*
 * Converts between vanilla structure template NBT and a Schematic, in both directions. Reading
 * checks the size, picks a palette and maps each file palette entry through BlockStateCodec into a
 * builder seeded with air. It then places each listed block into a BlockIndexArray and keeps block
 * entities keyed by the same cell index. Writing builds a compact palette of only the non-air
 * states in use, then streams raw NBT, so the block count must be known before the blocks list
 * starts. Both directions share the cell layout x + z*width + y*width*length.
 */
package com.soldezo.schematic;

import com.soldezo.nbt.NbtIO;
import com.soldezo.nbt.NbtTag;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Vanilla structure template files ({@code .nbt}): NBT with a {@code size} int list, a
 * {@code palette} of block-state tags, and a {@code blocks} list of {@code pos}/{@code state} pairs.
 */
public final class StructureNbtFormat {
    private StructureNbtFormat() { }

    /**
     * A file counts as a structure only when it has size and blocks lists plus at least one of
     * palette or palettes.
     */
    public static boolean matches(NbtTag.CompoundTag root) {
        return root.getList("size") != null && root.getList("blocks") != null
                && (root.getList("palette") != null || root.getList("palettes") != null);
    }

    public static Schematic read(NbtIO.NamedTag file, String fallbackName, long maximumVolume) throws IOException {
        NbtTag.CompoundTag root = file.tag();
        int[] size = intList(root.getList("size"));
        if (size == null) {
            throw new SchematicFormatException("Structure has no valid size");
        }
        // The three size entries are taken as x, y and z extents, in that order.
        int width = size[0];
        int height = size[1];
        int length = size[2];
        SchematicFormatException.checkSize(width, height, length, maximumVolume);
        // Multiplying in long keeps the product from wrapping as it would in int arithmetic.
        long expectedVolume = (long) width * height * length;
        NbtTag.ListTag paletteTag = root.getList("palette");
        if (paletteTag == null || paletteTag.size() == 0) {
            NbtTag.ListTag palettes = root.getList("palettes");
            // When palette is missing or empty, only the first list in palettes is used; any
            // further palettes are ignored.
            if (palettes != null && palettes.size() > 0 && palettes.get(0) instanceof NbtTag.ListTag first) {
                paletteTag = first;
            }
        }
        if (paletteTag == null || paletteTag.size() == 0) {
            throw new SchematicFormatException("Structure has no block palette");
        }
        // A missing DataVersion is passed on to the codec as -1.
        int dataVersion = root.getInt("DataVersion", -1);
        PaletteBuilder palette = PaletteBuilder.withAir();
        // Translates a file palette index into this schematic's palette index, because the
        // builder's numbering starts from its own air entry.
        int[] paletteMap = new int[paletteTag.size()];
        int unknown = 0;
        for (int i = 0; i < paletteTag.size(); i++) {
            BlockStateCodec.Parsed parsed = BlockStateCodec.parse(LitematicFormat.paletteKey(paletteTag.get(i)), dataVersion);
            // Counts palette entries the codec could not match exactly; the total is handed to the
            // Schematic.
            if (!parsed.exact()) {
                unknown++;
            }
            paletteMap[i] = palette.indexOf(parsed.state());
        }
        SchematicFormatException.ensureHeapFor(expectedVolume, palette.size());
        BlockIndexArray blocks = BlockIndexArray.create((int) expectedVolume, palette.size());
        Map<Integer, Schematic.BlockEntityData> blockEntities = new HashMap<>();
        // Entries that are not compounds, lack a three-number pos, name a state outside the
        // palette or lie outside the size are skipped without error.
        for (var blockTag : root.getList("blocks").elements()) {
            if (!(blockTag instanceof NbtTag.CompoundTag block)) {
                continue;
            }
            int[] position = intList(block.getList("pos"));
            int state = block.getInt("state", -1);
            if (position == null || state < 0 || state >= paletteMap.length) {
                continue;
            }
            int x = position[0]; int y = position[1]; int z = position[2];
            if (x < 0 || y < 0 || z < 0 || x >= width || y >= height || z >= length) {
                continue;
            }
            // Example: width 4, length 3, pos (1, 2, 2) gives 1 + 2*4 + 2*12 = 33.
            int index = x + z * width + y * width * length;
            blocks.set(index, paletteMap[state]);
            NbtTag.CompoundTag entity = block.getCompound("nbt");
            if (entity != null) {
                NbtTag.CompoundTag data = entity.copy();
                String id = data.getString("id", "");
                // The id is stored separately and the coordinates are dropped, since the map key
                // already fixes the position; a later entry at the same position overwrites both
                // the block and its entity.
                data.remove("id"); data.remove("x"); data.remove("y"); data.remove("z");
                blockEntities.put(index, new Schematic.BlockEntityData(id, data));
            }
        }
        return new Schematic(fallbackName, width, height, length, palette.states(), blocks,
                blockEntities, BlockPos.ZERO, BlockPos.ZERO, dataVersion, unknown);
    }

    public static void write(Path path, Schematic schematic, int dataVersion) throws IOException {
        List<BlockState> oldPalette = schematic.palette();
        BlockIndexArray oldBlocks = schematic.blocks();
        int oldVolume = oldBlocks.size();
        int[] remap = new int[oldPalette.size()];
        // -1 marks an old palette index that no non-air cell has used yet.
        Arrays.fill(remap, -1);
        PaletteBuilder palette = new PaletteBuilder();
        // Caching isAir per palette entry avoids a call for every cell in both passes.
        boolean[] air = new boolean[oldPalette.size()];
        for (int i = 0; i < air.length; i++) {
            air[i] = oldPalette.get(i).isAir();
        }
        int nonAirBlocks = 0;
        // This first pass counts the non-air cells for the list header and numbers the new palette
        // in order of first appearance.
        for (int i = 0; i < oldVolume; i++) {
            int oldIndex = oldBlocks.get(i);
            if (air[oldIndex]) {
                continue;
            }
            nonAirBlocks++;
            if (remap[oldIndex] < 0) {
                remap[oldIndex] = palette.indexOf(oldPalette.get(oldIndex));
            }
        }
        // With an all-air schematic no state was added, so air is added to keep the palette from
        // being empty.
        if (palette.isEmpty()) {
            palette.indexOf(Blocks.AIR.defaultBlockState());
        }
        int blockTotal = nonAirBlocks;
        int width = schematic.width();
        int height = schematic.height();
        int length = schematic.length();
        Map<Integer, Schematic.BlockEntityData> blockEntities = schematic.blockEntities();
        NbtIO.writeFile(path, out -> {
            // The root is written by hand as a compound with an empty name, so entries can be
            // streamed without building the whole tree.
            out.writeByte(NbtTag.TAG_COMPOUND);
            out.writeUTF("");
            NbtIO.writeEntry(out, "DataVersion", new NbtTag.IntTag(dataVersion));
            NbtIO.writeEntry(out, "size", ints(width, height, length));
            NbtTag.ListTag paletteTag = new NbtTag.ListTag();
            for (BlockState state : palette.states()) {
                paletteTag.add(LitematicFormat.paletteEntry(state, dataVersion));
            }
            NbtIO.writeEntry(out, "palette", paletteTag);
            // The header promises blockTotal compounds, so this loop must skip exactly the cells
            // the counting pass skipped, using the same air test.
            NbtIO.writeListHeader(out, "blocks", NbtTag.TAG_COMPOUND, blockTotal);
            for (int index = 0; index < oldVolume; index++) {
                int oldIndex = oldBlocks.get(index);
                if (air[oldIndex]) {
                    continue;
                }
                // Inverts the read layout: index 33 with width 4 and length 3 gives x = 1, z = 8 %
                // 3 = 2 and y = 33 / 12 = 2.
                int x = index % width;
                int z = index / width % length;
                int y = index / (width * length);
                NbtIO.writeEntry(out, "pos", ints(x, y, z));
                NbtIO.writeEntry(out, "state", new NbtTag.IntTag(remap[oldIndex]));
                Schematic.BlockEntityData entity = blockEntities.get(index);
                if (entity != null) {
                    // The id is added to a copy so the schematic's own entity data keeps its
                    // id-less form.
                    NbtTag.CompoundTag data = entity.data().copy();
                    data.putString("id", entity.id());
                    NbtIO.writeEntry(out, "nbt", data);
                }
                // Closes the current block compound opened implicitly by its first entry.
                out.writeByte(NbtTag.TAG_END);
            }
            NbtIO.writeEntry(out, "entities", new NbtTag.ListTag());
            out.writeByte(NbtTag.TAG_END);
        });
    }

    private static NbtTag.ListTag ints(int x, int y, int z) {
        NbtTag.ListTag list = new NbtTag.ListTag();
        list.add(new NbtTag.IntTag(x));
        list.add(new NbtTag.IntTag(y));
        list.add(new NbtTag.IntTag(z));
        return list;
    }

    /**
     * Accepts exactly three int, short or byte elements; any other length or element type yields
     * null, which callers treat as invalid.
     */
    private static int[] intList(NbtTag.ListTag list) {
        if (list == null || list.size() != 3) {
            return null;
        }
        int[] values = new int[3];
        for (int i = 0; i < 3; i++) {
            var element = list.get(i);
            if (element instanceof NbtTag.IntTag value) {
                values[i] = value.value();
            } else if (element instanceof NbtTag.ShortTag value) {
                values[i] = value.value();
            } else if (element instanceof NbtTag.ByteTag value) {
                values[i] = value.value();
            } else {
                return null;
            }
        }
        return values;
    }
}
