/*
 * Checks that BlockStateCodec turns every possible state of eight blocks into a key that parses
 * back exactly, and that a Sponge-style root with bad palette entries still loads with each bad
 * entry counted.
 */
package com.soldezo.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldezo.nbt.NbtIO;
import com.soldezo.nbt.NbtTag;

import java.io.IOException;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;

class BlockStateCodecTest {

    @Test
    void everyStateSurvivesItsKey() {
        for (Block block : List.of(Blocks.STONE, Blocks.OAK_STAIRS, Blocks.CHEST, Blocks.OAK_LOG, Blocks.OAK_SLAB,
                Blocks.WATER, Blocks.FURNACE, Blocks.GRASS_BLOCK)) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                // Each key must parse back to the identical state, marked exact, with or without
                // the 3700 argument.
                String key = BlockStateCodec.toPaletteKey(state);
                assertTrue(key.startsWith("minecraft:"), key);
                BlockStateCodec.Parsed parsed = BlockStateCodec.parse(key);
                assertSame(state, parsed.state(), key);
                assertTrue(parsed.exact(), key);
                assertSame(state, BlockStateCodec.parse(key, 3700).state(), key);
            }
        }
    }

    @Test
    void unknownBlocksAndPropertiesAreCountedAsUnknownStates() throws IOException {
        BlockState eastStairs = Blocks.OAK_STAIRS.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
        // Entries: a known block, an unknown block, a known block with an unknown property, and a
        // known property given an invalid value.
        NbtTag.CompoundTag palette = new NbtTag.CompoundTag()
            .putInt("minecraft:stone", 0)
            .putInt("minecraft:not_a_block[facing=east]", 1)
            .putInt("minecraft:oak_stairs[facing=east,colour=red]", 2)
            .putInt("minecraft:oak_stairs[facing=east,half=sideways]", 3);
        NbtTag.CompoundTag root = new NbtTag.CompoundTag().putInt("Version", 2)
            .putShort("Width", (short) 4).putShort("Height", (short) 1).putShort("Length", (short) 1)
            .put("Palette", palette).putByteArray("BlockData", new byte[] {0, 1, 2, 3});

        // The limit of 4 equals the box volume exactly.
        Schematic schematic = SchematicIO.read(new NbtIO.NamedTag("", root), "odd", 4);
        // The three bad entries are counted: the unknown block reads as air, and both stairs
        // entries keep facing east, dropping the unknown property and the invalid value.
        assertEquals(3, schematic.unknownStates());
        assertSame(Blocks.STONE.defaultBlockState(), schematic.get(0, 0, 0));
        assertSame(Blocks.AIR.defaultBlockState(), schematic.get(1, 0, 0));
        assertSame(eastStairs, schematic.get(2, 0, 0));
        assertSame(eastStairs, schematic.get(3, 0, 0));
    }
}
