package com.soldezo.schematic;

import com.soldezo.nbt.NbtIO;
import com.soldezo.nbt.NbtTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads and writes Litematica's {@code .litematic} format.
 *
 * <p>A file holds one or more regions, each placed at its own position; reading merges them into
 * one schematic covering their enclosing box.
 *
 * <p>Each region stores a palette and a 64-bit-packed bit array. The entry width is derived from
 * the palette size, with a floor of two bits. Entries can span two longs.
 */
public final class LitematicFormat {
    private LitematicFormat() {
    }

    /** Checks for the Litematica marker keys. */
    public static boolean matches(NbtTag.CompoundTag root) {
        return root.getCompound("Regions") != null && root.contains("Version");
    }

    /**
     * Region coordinates are already normalized: min is the lowest corner and every size is
     * positive. The tag is the region's own compound from the file.
     */
    private record Region(String name, int minX, int minY, int minZ, int sizeX, int sizeY, int sizeZ, NbtTag.CompoundTag tag) {
    }

    /**
     * Reads a Litematica file into a single {@link Schematic}.
     *
     * <p>The declared size of the enclosing box is bounded by {@code maxVolume} before anything is
     * allocated. Block entities whose coordinates fall outside their region's box are skipped.
     */
    public static Schematic read(NbtIO.NamedTag file, String fallbackName, long maxVolume) throws IOException {
        NbtTag.CompoundTag root = file.tag();

        // A missing Version reads as -1, so it is rejected like any other version outside 1 to 7.
        int version = root.getInt("Version", -1);
        if (version < 1 || version > 7)
            throw new SchematicFormatException("Unsupported Litematica format version " + version);

        NbtTag.CompoundTag regionsTag = root.getCompound("Regions");
        if (regionsTag == null || regionsTag.size() == 0)
            throw new SchematicFormatException("Litematica file contains no regions");

        List<Region> regions = new ArrayList<>();
        int bboxMinX = Integer.MAX_VALUE;
        int bboxMinY = Integer.MAX_VALUE;
        int bboxMinZ = Integer.MAX_VALUE;
        int bboxMaxX = Integer.MIN_VALUE;
        int bboxMaxY = Integer.MIN_VALUE;
        int bboxMaxZ = Integer.MIN_VALUE;

        // Entries that are not compounds are ignored rather than rejected.
        for (Map.Entry<String, NbtTag> entry : regionsTag.entries().entrySet()) {
            if (!(entry.getValue() instanceof NbtTag.CompoundTag tag)) continue;

            NbtTag.CompoundTag pos = tag.getCompound("Position");
            NbtTag.CompoundTag size = tag.getCompound("Size");
            if (pos == null || size == null)
                throw new SchematicFormatException("Region '" + entry.getKey() + "' has no Position/Size");

            int x = size.getInt("x", 0);
            int y = size.getInt("y", 0);
            int z = size.getInt("z", 0);
            if (x == 0 || y == 0 || z == 0) continue; // empty regions are skipped

            // A negative size means the region grows in the negative direction, so the stored
            // origin is the corner it does not start at.
            int minX = pos.getInt("x", 0) + (x < 0 ? x + 1 : 0);
            int minY = pos.getInt("y", 0) + (y < 0 ? y + 1 : 0);
            int minZ = pos.getInt("z", 0) + (z < 0 ? z + 1 : 0);

            // Example: Position x=10 with Size x=-3 gives minX 8 and sizeX 3, so the region covers
            // 8, 9 and 10.
            Region region = new Region(entry.getKey(), minX, minY, minZ, Math.abs(x), Math.abs(y), Math.abs(z), tag);
            regions.add(region);

            bboxMinX = Math.min(bboxMinX, minX);
            bboxMinY = Math.min(bboxMinY, minY);
            bboxMinZ = Math.min(bboxMinZ, minZ);
            // The max corner is the last occupied block, so it is inclusive, hence the -1.
            bboxMaxX = Math.max(bboxMaxX, minX + region.sizeX() - 1);
            bboxMaxY = Math.max(bboxMaxY, minY + region.sizeY() - 1);
            bboxMaxZ = Math.max(bboxMaxZ, minZ + region.sizeZ() - 1);
        }

        if (regions.isEmpty())
            throw new SchematicFormatException("Litematica file contains only empty regions");

        // Bound the whole structure before any block is read, merged or packed.
        long sizeX = (long) bboxMaxX - bboxMinX + 1;
        long sizeY = (long) bboxMaxY - bboxMinY + 1;
        long sizeZ = (long) bboxMaxZ - bboxMinZ + 1;
        // The sizes are long because max - min + 1 of two int corners can exceed the int range.
        SchematicFormatException.checkSize(sizeX, sizeY, sizeZ, maxVolume);
        long bboxVolume = sizeX * sizeY * sizeZ;

        int width = (int) sizeX;
        int height = (int) sizeY;
        int length = (int) sizeZ;
        // A missing data version stays -1; it is passed to the parser and stored on the schematic
        // as is.
        int dataVersion = root.getInt("MinecraftDataVersion", -1);

        PaletteBuilder paletteBuilder = PaletteBuilder.withAir();
        int unknownStates = 0;

        // Per region: the merged palette index for each local palette index. The packed block data
        // is decoded in a second pass.
        List<int[]> regionRemaps = new ArrayList<>();
        // The first pass builds the whole merged palette, so its final size is known before the
        // block array is created with it.
        for (Region region : regions) {
            NbtTag.ListTag palette = region.tag().getList("BlockStatePalette");
            if (palette == null || palette.size() == 0)
                throw new SchematicFormatException("Region '" + region.name() + "' has no block palette");

            int[] remap = new int[palette.size()];
            for (int i = 0; i < palette.size(); i++) {
                BlockStateCodec.Parsed parsed = BlockStateCodec.parse(paletteKey(palette.get(i)), dataVersion);
                // This counts palette entries, not cells; an entry that repeats in several regions
                // is counted once per region.
                if (!parsed.exact()) unknownStates++;
                remap[i] = paletteBuilder.indexOf(parsed.state());
            }
            regionRemaps.add(remap);
        }

        // Make sure the decoded block array fits in memory.
        SchematicFormatException.ensureHeapFor(bboxVolume, paletteBuilder.size());

        BlockIndexArray blocks = BlockIndexArray.create((int) bboxVolume, paletteBuilder.size());
        Map<Integer, Schematic.BlockEntityData> blockEntities = new HashMap<>();

        // Regions are written in map order. Where regions overlap, a later region's non-air block
        // replaces an earlier one, but its air cells leave the earlier block in place.
        for (int i = 0; i < regions.size(); i++) {
            Region region = regions.get(i);
            int[] remap = regionRemaps.get(i);
            long[] packed = region.tag().getLongArray("BlockStates");
            if (packed == null)
                throw new SchematicFormatException("Region '" + region.name() + "' has no BlockStates");

            // Litematica packs each region to the smallest width that fits its palette, with a floor
            // of two bits.
            int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(remap.length - 1));
            // Example: a 2x2x3 region with 3-bit entries needs 36 bits, which is one long.
            // Checking this up front keeps every read below inside the array.
            long regionVolume = (long) region.sizeX() * region.sizeY() * region.sizeZ();

            // A short array fails with a clear error.
            if ((regionVolume * bits + 63) / 64 > packed.length)
                throw new SchematicFormatException("Region '" + region.name() + "' block data is truncated");

            // Example: 5 palette entries give a highest index of 4, so bits is 3 and mask is 7.
            // One or two entries still give 2 bits.
            long mask = (1L << bits) - 1;
            int baseX = region.minX() - bboxMinX;
            int baseY = region.minY() - bboxMinY;
            int baseZ = region.minZ() - bboxMinZ;

            // The index runs through all of the region's cells in storage order and is never reset
            // per row.
            int index = 0;
            // The layout is x, then z, then y — y is the slowest-changing axis.
            for (int y = 0; y < region.sizeY(); y++) {
                for (int z = 0; z < region.sizeZ(); z++) {
                    for (int x = 0; x < region.sizeX(); x++, index++) {
                        long bitPos = (long) index * bits;
                        int arrayPos = (int) (bitPos >>> 6);
                        // endIndex is the long that holds the entry's last bit. Example: at 3
                        // bits, index 21 starts at bit 63, so 1 bit comes from long 0 and 2 bits
                        // from long 1.
                        int endIndex = (int) (((long) (index + 1) * bits - 1) >>> 6);
                        int offset = (int) (bitPos & 63);

                        long raw = packed[arrayPos] >>> offset;
                        // This is only reached when the entry straddles two longs, so offset is at
                        // least 1 and the shift stays below 64.
                        if (arrayPos != endIndex) raw |= packed[endIndex] << (64 - offset);
                        int localIndex = (int) (raw & mask);

                        // A local index past the palette's end is a corrupt file, not air.
                        if (localIndex >= remap.length)
                            throw new SchematicFormatException("Region '" + region.name()
                                    + "' references palette index " + localIndex + " (palette size " + remap.length + ")");
                        int globalIndex = remap[localIndex];
                        // Air is never written, so whatever an earlier region put in this cell
                        // stays there.
                        if (globalIndex == 0) continue;

                        int targetX = x + baseX;
                        int targetY = y + baseY;
                        int targetZ = z + baseZ;
                        blocks.set(targetX + targetZ * width + targetY * width * length, globalIndex);
                    }
                }
            }

            // Block entities use the same offsets as the blocks, so their keys match the merged
            // layout.
            readBlockEntities(region, baseX, baseY, baseZ, width, length, blockEntities);
        }

        // Prefer the name stored in the metadata; fall back when it is blank or the default "Unnamed".
        NbtTag.CompoundTag metadata = root.getCompound("Metadata");
        String name = fallbackName;
        if (metadata != null) {
            String metaName = metadata.getString("Name", "");
            if (!metaName.isBlank() && !metaName.equals("Unnamed")) name = metaName;
        }

        return new Schematic(name, width, height, length,
                paletteBuilder.states(), blocks, blockEntities,
                BlockPos.ZERO, BlockPos.ZERO, dataVersion, unknownStates);
    }

    /**
     * Copies a region's tile entities into out, keyed by index in the merged layout. Tile
     * coordinates are local to the region. A later entry at the same index replaces an earlier
     * one.
     */
    private static void readBlockEntities(Region region, int baseX, int baseY, int baseZ,
                                          int width, int length,
                                          Map<Integer, Schematic.BlockEntityData> out) {
        NbtTag.ListTag tiles = region.tag().getList("TileEntities");
        if (tiles == null) return;

        for (NbtTag tileTag : tiles.elements()) {
            if (!(tileTag instanceof NbtTag.CompoundTag tile)) continue;
            // A missing coordinate defaults to -1, so it fails the bounds check below.
            int x = tile.getInt("x", -1);
            int y = tile.getInt("y", -1);
            int z = tile.getInt("z", -1);
            if (x < 0 || y < 0 || z < 0 || x >= region.sizeX() || y >= region.sizeY() || z >= region.sizeZ()) continue;

            // Position and id are stripped from the stored data. They live in the map key and in
            // the record's id instead.
            NbtTag.CompoundTag data = tile.copy();
            data.remove("x");
            data.remove("y");
            data.remove("z");
            // A tile with no id is stored with an empty id.
            String id = data.getString("id", "");
            data.remove("id");

            int targetX = x + baseX;
            int targetY = y + baseY;
            int targetZ = z + baseZ;
            out.put(targetX + targetZ * width + targetY * width * length, new Schematic.BlockEntityData(id, data));
        }
    }

    /**
     * Writes a {@code .litematic} with a single region.
     */
    public static NbtIO.NamedTag write(Schematic schematic, String author, int dataVersion) {
        // Renumber the palette down to the blocks actually used, so it stays small.
        List<BlockState> sourcePalette = schematic.palette();
        PaletteBuilder builder = PaletteBuilder.withAir();
        int[] remap = new int[sourcePalette.size()];
        // -1 marks source indices not seen yet. New indices follow the order of first appearance
        // in the block data, and air stays at 0.
        Arrays.fill(remap, -1);

        BlockIndexArray sourceBlocks = schematic.blocks();
        int volume = sourceBlocks.size();
        long nonAir = 0;
        for (int i = 0; i < volume; i++) {
            int oldIndex = sourceBlocks.get(i);
            int newIndex = remap[oldIndex];
            if (newIndex < 0) {
                newIndex = builder.indexOf(sourcePalette.get(oldIndex));
                remap[oldIndex] = newIndex;
            }
            // Only cells that map to index 0 (plain air) are left out. Other air blocks get their
            // own index and count toward TotalBlocks.
            if (newIndex != 0) nonAir++;
        }

        // The same width rule as the reader uses, so a file written here decodes with the same bit
        // width.
        int bitsPerEntry = Math.max(2, 32 - Integer.numberOfLeadingZeros(builder.size() - 1));
        // The size is rounded up to whole longs. Addition binds tighter than >>>, so this is
        // (volume * bits + 63) >>> 6.
        long[] packed = new long[(int) ((long) volume * bitsPerEntry + 63 >>> 6)];
        for (int i = 0; i < volume; i++) {
            long value = remap[sourceBlocks.get(i)];
            long bitPos = (long) i * bitsPerEntry;
            int arrayPos = (int) (bitPos >>> 6);
            int endIndex = (int) (((long) (i + 1) * bitsPerEntry - 1) >>> 6);
            int offset = (int) (bitPos & 63);
            // OR-ing works because a new long array starts as all zeros.
            packed[arrayPos] |= value << offset;
            // For an entry that straddles two longs, this writes its high bits into the next long.
            if (arrayPos != endIndex) packed[endIndex] |= value >>> (64 - offset);
        }

        NbtTag.ListTag palette = new NbtTag.ListTag();
        for (BlockState state : builder.states()) palette.add(paletteEntry(state, dataVersion));

        NbtTag.ListTag tiles = new NbtTag.ListTag();
        int width = schematic.width();
        int length = schematic.length();
        // Sorting by index makes the tile order the same on every write.
        List<Map.Entry<Integer, Schematic.BlockEntityData>> sortedEntities = new ArrayList<>(schematic.blockEntities().entrySet());
        sortedEntities.sort(Map.Entry.comparingByKey());
        for (Map.Entry<Integer, Schematic.BlockEntityData> entry : sortedEntities) {
            int index = entry.getKey();
            NbtTag.CompoundTag tile = entry.getValue().data().copy();
            // These three lines invert index = x + z*width + y*width*length. Example: with width 4
            // and length 5, index 27 gives x 3, y 1, z 1.
            tile.putInt("x", index % width);
            tile.putInt("y", index / (width * length));
            tile.putInt("z", (index / width) % length);
            tile.putString("id", entry.getValue().id());
            tiles.add(tile);
        }

        NbtTag.CompoundTag regionSize = new NbtTag.CompoundTag()
                .putInt("x", width).putInt("y", schematic.height()).putInt("z", length);
        NbtTag.CompoundTag region = new NbtTag.CompoundTag();
        // The region sits at the origin with positive sizes, so reading it back gives a minimum
        // corner of 0.
        region.put("Position", new NbtTag.CompoundTag().putInt("x", 0).putInt("y", 0).putInt("z", 0));
        region.put("Size", regionSize);
        region.put("BlockStatePalette", palette);
        region.putLongArray("BlockStates", packed);
        region.put("TileEntities", tiles);
        region.put("Entities", new NbtTag.ListTag());
        region.put("PendingBlockTicks", new NbtTag.ListTag());
        region.put("PendingFluidTicks", new NbtTag.ListTag());

        long now = System.currentTimeMillis();
        NbtTag.CompoundTag metadata = new NbtTag.CompoundTag();
        metadata.putString("Name", schematic.name());
        metadata.putString("Author", author);
        metadata.putString("Description", "");
        metadata.putInt("RegionCount", 1);
        metadata.putInt("TotalVolume", volume);
        // Clamped because the tag is an int while the count is a long.
        metadata.putInt("TotalBlocks", (int) Math.min(Integer.MAX_VALUE, nonAir));
        metadata.putLong("TimeCreated", now);
        metadata.putLong("TimeModified", now);
        metadata.put("EnclosingSize", new NbtTag.CompoundTag()
                .putInt("x", width).putInt("y", schematic.height()).putInt("z", length));

        NbtTag.CompoundTag root = new NbtTag.CompoundTag();
        root.putInt("MinecraftDataVersion", dataVersion);
        // Version 7 is the highest version that read accepts.
        root.putInt("Version", 7);
        root.putInt("SubVersion", 1);
        root.put("Metadata", metadata);
        // The single region is keyed by the schematic's name.
        root.put("Regions", new NbtTag.CompoundTag().put(schematic.name(), region));
        return new NbtIO.NamedTag("", root);
    }

    /** Encodes a state as a palette entry, using the key names for the given data version. */
    static NbtTag.CompoundTag paletteEntry(BlockState state, int dataVersion) {
        String key = BlockStateCodec.toPaletteKey(state);
        int bracket = key.indexOf('[');

        NbtTag.CompoundTag entry = new NbtTag.CompoundTag();
        String nameKey = BlockStateCodec.nameKey(dataVersion);
        if (bracket < 0) return entry.putString(nameKey, key);

        entry.putString(nameKey, key.substring(0, bracket));
        NbtTag.CompoundTag properties = new NbtTag.CompoundTag();
        // Each property is split at its first '='. The last character of the key is dropped as the
        // closing bracket.
        for (String property : key.substring(bracket + 1, key.length() - 1).split(",")) {
            int equals = property.indexOf('=');
            properties.putString(property.substring(0, equals), property.substring(equals + 1));
        }
        return entry.put(BlockStateCodec.propertiesKey(dataVersion), properties);
    }

    /**
     * Reads either spelling of a palette entry — a bare name, or a name with properties — and
     * turns it back into a block state key of the form {@code name[key=value,...]}.
     */
    static String paletteKey(NbtTag tag) {
        if (!(tag instanceof NbtTag.CompoundTag entry)) return "minecraft:air";

        // "id" wins over "Name", and lowercase "properties" wins over "Properties". An entry that
        // is not a compound reads as air.
        String name = entry.getString("id", entry.getString("Name", "minecraft:air"));
        NbtTag.CompoundTag properties = entry.getCompound("properties");
        if (properties == null) properties = entry.getCompound("Properties");
        if (properties == null || properties.size() == 0) return name;

        StringBuilder key = new StringBuilder(name).append('[');
        boolean first = true;
        for (Map.Entry<String, NbtTag> property : properties.entries().entrySet()) {
            if (!first) key.append(',');
            first = false;
            // Property values that are not strings are turned into text with String.valueOf.
            String value = property.getValue() instanceof NbtTag.StringTag s ? s.value() : String.valueOf(property.getValue());
            key.append(property.getKey()).append('=').append(value);
        }
        return key.append(']').toString();
    }
}
