// Stand-in for Minecraft's Blocks: a modest set of vanilla blocks, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block.Kind;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    private static final Function<BlockState, VoxelShape> FULL = state -> Shapes.block();
    private static final Function<BlockState, VoxelShape> SLAB = state ->
            switch (state.getValue(BlockStateProperties.SLAB_TYPE)) {
                case BOTTOM -> Shapes.box(0, 0, 0, 1, 0.5, 1);
                case TOP -> Shapes.box(0, 0.5, 0, 1, 1, 1);
                case DOUBLE -> Shapes.block();
            };
    private static final Function<BlockState, VoxelShape> CHEST_BOX = state ->
            Shapes.box(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 14 / 16.0, 15 / 16.0);
    private static final Function<BlockState, VoxelShape> TORCH_BOX = state ->
            Shapes.box(6 / 16.0, 0, 6 / 16.0, 10 / 16.0, 10 / 16.0, 10 / 16.0);

    public static final Block AIR = register("air", Kind.AIR, FULL);
    public static final Block CAVE_AIR = register("cave_air", Kind.AIR, FULL);
    public static final Block VOID_AIR = register("void_air", Kind.AIR, FULL);
    public static final Block STRUCTURE_VOID = register("structure_void", Kind.INVISIBLE, FULL);
    public static final Block WATER = register("water", Kind.FLUID, FULL, BlockStateProperties.LEVEL);
    public static final Block LAVA = register("lava", Kind.FLUID, FULL, BlockStateProperties.LEVEL);
    public static final Block STONE = register("stone", Kind.SOLID, FULL);
    public static final Block GRANITE = register("granite", Kind.SOLID, FULL);
    public static final Block DIORITE = register("diorite", Kind.SOLID, FULL);
    public static final Block ANDESITE = register("andesite", Kind.SOLID, FULL);
    public static final Block COBBLESTONE = register("cobblestone", Kind.SOLID, FULL);
    public static final Block STONE_BRICKS = register("stone_bricks", Kind.SOLID, FULL);
    public static final Block BRICKS = register("bricks", Kind.SOLID, FULL);
    public static final Block OAK_PLANKS = register("oak_planks", Kind.SOLID, FULL);
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Kind.SOLID, FULL);
    public static final Block OAK_LOG = register("oak_log", Kind.SOLID, FULL, BlockStateProperties.AXIS);
    public static final Block GRASS_BLOCK = register("grass_block", Kind.SOLID, FULL, BlockStateProperties.SNOWY);
    public static final Block DIRT = register("dirt", Kind.SOLID, FULL);
    public static final Block BEDROCK = register("bedrock", Kind.SOLID, FULL);
    public static final Block SAND = register("sand", Kind.SOLID, FULL);
    public static final Block GRAVEL = register("gravel", Kind.SOLID, FULL);
    public static final Block GOLD_BLOCK = register("gold_block", Kind.SOLID, FULL);
    public static final Block IRON_BLOCK = register("iron_block", Kind.SOLID, FULL);
    public static final Block WHITE_WOOL = register("white_wool", Kind.SOLID, FULL);
    public static final Block RED_WOOL = register("red_wool", Kind.SOLID, FULL);
    public static final Block GLASS = register("glass", Kind.SHAPED, FULL);
    /**
     * Stairs get the full cube for every state in this stub, while Minecraft gives each facing,
     * half and shape combination its own outline.
     */
    public static final Block OAK_STAIRS = register("oak_stairs", Kind.SHAPED, FULL,
            BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.HALF, BlockStateProperties.STAIRS_SHAPE,
            BlockStateProperties.WATERLOGGED);
    public static final Block OAK_SLAB = register("oak_slab", Kind.SHAPED, SLAB,
            BlockStateProperties.SLAB_TYPE, BlockStateProperties.WATERLOGGED);
    public static final Block TORCH = register("torch", Kind.SHAPED, TORCH_BOX);
    /**
     * The wall torch reuses the upright torch box whatever its facing, unlike Minecraft, where its
     * outline sits against the wall behind it.
     */
    public static final Block WALL_TORCH = register("wall_torch", Kind.SHAPED, TORCH_BOX,
            BlockStateProperties.HORIZONTAL_FACING);
    /**
     * As a plant it gets an empty outline from Block.getShape in this stub, whereas Minecraft's
     * short grass has a partial box outline.
     */
    public static final Block SHORT_GRASS = register("short_grass", Kind.PLANT, FULL);
    /**
     * The chest box ignores the chest type here; in Minecraft each half of a double chest reaches
     * towards its partner.
     */
    public static final Block CHEST = register("chest", new ContainerBlock(Kind.SHAPED, CHEST_BOX,
            () -> BlockEntityType.CHEST, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.CHEST_TYPE,
            BlockStateProperties.WATERLOGGED));
    public static final Block FURNACE = register("furnace", new ContainerBlock(Kind.SOLID, FULL,
            () -> BlockEntityType.FURNACE, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.LIT));

    private Blocks() {
    }

    private static Block register(String id, Kind kind, Function<BlockState, VoxelShape> shape,
            Property<?>... properties) {
        return register(id, new Block(kind, shape, properties));
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), block);
    }

    /** A block holding a container block entity (chest, furnace). */
    private static final class ContainerBlock extends Block implements EntityBlock {
        private final Supplier<BlockEntityType<?>> type;

        ContainerBlock(Kind kind, Function<BlockState, VoxelShape> shape, Supplier<BlockEntityType<?>> type,
                Property<?>... properties) {
            super(kind, shape, properties);
            this.type = type;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return type.get().create(pos, state);
        }
    }
}
