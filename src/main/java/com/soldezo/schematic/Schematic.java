package com.soldezo.schematic;

import com.soldezo.nbt.NbtTag;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block schematic: a palette of {@link BlockState}s and a dense index-per-block array.
 *
 * <p>Blocks are stored at {@link #index x + z*width + y*width*length} — y is the
 * slowest-changing axis.
 */
public final class Schematic {
    /** A block entity's id and its data. */
    public record BlockEntityData(String id, NbtTag.CompoundTag data) {
    }

    private final String name;
    private final int width;
    private final int height;
    private final int length;
    private final List<BlockState> palette;
    private final BlockIndexArray blocks;
    private final Map<Integer, BlockEntityData> blockEntities;
    private final BlockPos copyOffset;
    private final BlockPos originalMin;
    private final int dataVersion;
    private final int unknownStates;
    private final long nonAirBlocks;

    /**
     * Rejects non-positive dimensions and a block array whose size disagrees with them.
     * List.copyOf rejects null palette entries. The block entity map is wrapped, not copied.
     */
    public Schematic(String name, int width, int height, int length,
                     List<BlockState> palette, BlockIndexArray blocks,
                     Map<Integer, BlockEntityData> blockEntities,
                     BlockPos copyOffset, BlockPos originalMin,
                     int dataVersion, int unknownStates) {
        if (width <= 0 || height <= 0 || length <= 0)
            throw new IllegalArgumentException("Schematic dimensions must be positive: " + width + "x" + height + "x" + length);
        // The product is taken in long so large dimensions cannot overflow and slip past the
        // check.
        if ((long) width * height * length != blocks.size())
            throw new IllegalArgumentException("Block array size does not match dimensions");

        this.name = name;
        this.width = width;
        this.height = height;
        this.length = length;
        this.palette = List.copyOf(palette);
        this.blocks = blocks;
        // An unmodifiable view: changes the caller makes to its own map still show through.
        this.blockEntities = Collections.unmodifiableMap(blockEntities);
        this.copyOffset = copyOffset;
        this.originalMin = originalMin;
        this.dataVersion = dataVersion;
        this.unknownStates = unknownStates;

        // Count the non-air blocks once, up front.
        long nonAir = 0;
        boolean[] airIndex = new boolean[this.palette.size()];
        // Every kind of air counts as air here, not only palette index 0.
        for (int i = 0; i < airIndex.length; i++) airIndex[i] = this.palette.get(i).isAir();
        for (int i = 0, n = blocks.size(); i < n; i++) {
            int paletteIndex = blocks.get(i);
            // An index past the palette's end is not counted, and no error is raised.
            if (paletteIndex < airIndex.length && !airIndex[paletteIndex]) nonAir++;
        }
        this.nonAirBlocks = nonAir;
    }

    public String name() {
        return name;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int length() {
        return length;
    }

    /** {@code long} because the product of the dimensions can exceed the {@code int} range. */
    public long volume() {
        return (long) width * height * length;
    }

    public long nonAirBlocks() {
        return nonAirBlocks;
    }

    public List<BlockState> palette() {
        return palette;
    }

    /** Palette index per block at {@link #index(int, int, int)}. */
    public BlockIndexArray blocks() {
        return blocks;
    }

    public Map<Integer, BlockEntityData> blockEntities() {
        return blockEntities;
    }

    public BlockPos copyOffset() {
        return copyOffset;
    }

    public BlockPos originalMin() {
        return originalMin;
    }

    public int dataVersion() {
        return dataVersion;
    }

    /** Palette entries the importer named that it could not resolve to a real block. */
    public int unknownStates() {
        return unknownStates;
    }

    /**
     * Example: with width 4 and length 5, (3, 1, 1) maps to 3 + 4 + 20 = 27. The coordinates are
     * not bounds-checked.
     */
    public int index(int x, int y, int z) {
        return x + z * width + y * width * length;
    }

    public int paletteIndex(int x, int y, int z) {
        return blocks.get(index(x, y, z));
    }

    public BlockState get(int x, int y, int z) {
        return palette.get(paletteIndex(x, y, z));
    }

    /** Renames without copying the block data. */
    public Schematic withName(String newName) {
        // This goes through the constructor, so the non-air count is computed again over all
        // blocks.
        return new Schematic(newName, width, height, length, palette, blocks, blockEntities,
                copyOffset, originalMin, dataVersion, unknownStates);
    }
}
