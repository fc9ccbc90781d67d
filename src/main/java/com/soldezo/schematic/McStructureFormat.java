package com.soldezo.schematic;

import com.soldezo.nbt.NbtIO;
import com.soldezo.nbt.NbtTag;

import java.io.IOException;
import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Bedrock Edition's {@code .mcstructure} format.
 *
 * <p>An NBT tree with:
 * <ul>
 *   <li>{@code size} — the x/y/z dimensions.</li>
 *   <li>{@code structure.block_indices} — a primary palette-index list and an optional second
 *       layer; a water entry in the second layer waterlogs the primary block. A negative index is
 *       an empty cell.</li>
 *   <li>{@code structure.palette.default.block_palette} — entries of {@code {name, states}}.</li>
 * </ul>
 *
 * <p>Cells are stored with z changing fastest and x slowest, and are copied into the schematic's
 * own layout.
 */
public final class McStructureFormat {
    private McStructureFormat() {
    }

    public static boolean matches(NbtTag.CompoundTag root) {
        return root.getCompound("structure") != null && root.getList("size") != null;
    }

    public static Schematic read(NbtIO.NamedTag file, String fallbackName, long maxVolume) throws IOException {
        NbtTag.CompoundTag root = file.tag();

        NbtTag.ListTag sizeTag = root.getList("size");
        NbtTag.CompoundTag structure = root.getCompound("structure");
        if (sizeTag == null || sizeTag.size() != 3 || structure == null)
            throw new SchematicFormatException("Not a Bedrock .mcstructure file");

        int width = intAt(sizeTag, 0);
        int height = intAt(sizeTag, 1);
        int length = intAt(sizeTag, 2);

        // Bounded before the block arrays are read.
        SchematicFormatException.checkSize(width, height, length, maxVolume);
        // long because the product of the dimensions can exceed the int range.
        long volume = (long) width * height * length;

        NbtTag.ListTag indices = structure.getList("block_indices");
        // The primary list must hold at least volume entries; any extra entries are ignored.
        if (indices == null || indices.size() == 0 || !(indices.get(0) instanceof NbtTag.ListTag primaryList)
                || primaryList.size() < volume) {
            throw new SchematicFormatException("Structure block data is missing or truncated");
        }
        // A missing, mistyped or short second layer is dropped rather than failing the read.
        NbtTag.ListTag waterList = indices.size() > 1 && indices.get(1) instanceof NbtTag.ListTag w && w.size() >= volume
                ? w : null;

        NbtTag.CompoundTag paletteRoot = structure.getCompound("palette");
        NbtTag.CompoundTag defaultPalette = paletteRoot == null ? null : paletteRoot.getCompound("default");
        NbtTag.ListTag paletteList = defaultPalette == null ? null : defaultPalette.getList("block_palette");
        if (paletteList == null || paletteList.size() == 0)
            throw new SchematicFormatException("Structure has no block palette");

        BlockState air = Blocks.AIR.defaultBlockState();
        PaletteBuilder builder = PaletteBuilder.withAir();
        // Three parallel tables, each indexed by the Bedrock palette index.
        int[] normal = new int[paletteList.size()];
        int[] waterlogged = new int[paletteList.size()];
        boolean[] isWater = new boolean[paletteList.size()];
        int unknown = 0;

        for (int i = 0; i < paletteList.size(); i++) {
            NbtTag.CompoundTag entry = paletteList.get(i) instanceof NbtTag.CompoundTag c ? c : new NbtTag.CompoundTag();
            String bedrockName = entry.getString("name", "minecraft:air");
            String javaKey = BedrockBlockMapper.toJavaKey(bedrockName, entry.getCompound("states"));

            BlockStateCodec.Parsed parsed = BlockStateCodec.parse(javaKey);
            // Structure void becomes air, so its cells stay empty.
            BlockState state = parsed.state().is(Blocks.STRUCTURE_VOID) ? air : parsed.state();
            // Only an honest unknown is reported — a deliberate minecraft:air is not "missing".
            if (state.isAir() && !isAirName(bedrockName)) unknown++;

            isWater[i] = state.is(Blocks.WATER);
            normal[i] = builder.indexOf(state);
            // A waterlogged variant is added to the palette even if no cell uses it. For blocks
            // without the property, water in the second layer has no effect.
            waterlogged[i] = state.hasProperty(BlockStateProperties.WATERLOGGED)
                    ? builder.indexOf(state.setValue(BlockStateProperties.WATERLOGGED, true))
                    : normal[i];
        }

        SchematicFormatException.ensureHeapFor(volume, builder.size());
        BlockIndexArray blocks = BlockIndexArray.create((int) volume, builder.size());
        int index = 0;
        // The loops follow the file order, with z fastest. Example: width 2, height 1, length 3
        // puts file index 4 at x 1, z 1.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                for (int z = 0; z < length; z++, index++) {
                    int paletteIndex = intAt(primaryList, index);
                    // Negative and out-of-range indices are both treated as empty cells.
                    if (paletteIndex < 0 || paletteIndex >= normal.length) continue;

                    int block = normal[paletteIndex];
                    if (waterList != null) {
                        int liquid = intAt(waterList, index);
                        if (liquid >= 0 && liquid < isWater.length && isWater[liquid]) block = waterlogged[paletteIndex];
                    }
                    if (block == 0) continue;

                    // Stored in the schematic's layout: x fastest, then z, then y.
                    blocks.set(x + z * width + y * width * length, block);
                }
            }
        }

        // Block entities are not read from this format.
        return new Schematic(fallbackName, width, height, length, builder.states(), blocks,
                new HashMap<>(), BlockPos.ZERO, BlockPos.ZERO, -1, unknown);
    }

    /**
     * Bedrock names that stand for air on purpose, so that mapping them to air is not counted as
     * an unknown state.
     */
    private static boolean isAirName(String name) {
        // The last check matches any name that ends in "structure_void", with or without a
        // namespace.
        return name.endsWith(":air") || name.equals("air") || name.endsWith("structure_void");
    }

    private static int intAt(NbtTag.ListTag list, int index) {
        NbtTag tag = list.get(index);
        // A non-int element reads as -1, which the caller treats as an empty cell.
        return tag instanceof NbtTag.IntTag i ? i.value() : -1;
    }
}
