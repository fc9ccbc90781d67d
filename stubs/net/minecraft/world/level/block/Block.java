// Stand-in for Minecraft's Block: a block type with its state definition and default state.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    /** Level.setBlock flags: update neighbours and send to clients. */
    public static final int UPDATE_ALL = 3;

    private final Kind kind;
    private final Function<BlockState, VoxelShape> shape;
    private final StateDefinition<Block, BlockState> stateDefinition;
    private final BlockState defaultState;

    /**
     * A block of the given kind and properties; the default state has false booleans, bottom halves,
     * the Y axis and otherwise each property's first value.
     */
    Block(Kind kind, Function<BlockState, VoxelShape> shape, Property<?>... properties) {
        this.kind = kind;
        this.shape = shape;
        this.stateDefinition = new StateDefinition<>(this, List.of(properties), BlockState::new);
        BlockState state = stateDefinition.any();
        for (Property<?> property : stateDefinition.getProperties()) {
            state = withDefault(state, property);
        }
        this.defaultState = state;
    }

    private static <T extends Comparable<T>> BlockState withDefault(BlockState state, Property<T> property) {
        for (T value : property.getPossibleValues()) {
            // Minecraft's blocks each set their own default state; here this one rule picks it.
            if (value.equals(false) || value == Half.BOTTOM || value == SlabType.BOTTOM || value == Direction.Axis.Y) {
                return state.setValue(property, value);
            }
        }
        return state;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** Whether the state is air (air, cave air, void air). */
    public boolean isAir(BlockState state) {
        return kind == Kind.AIR;
    }

    /** Whether the state is a fluid (water, lava). */
    public boolean liquid(BlockState state) {
        return kind == Kind.FLUID;
    }

    /** Whether placing a block may replace the state (air, fluids, plants, structure void). */
    public boolean canBeReplaced(BlockState state) {
        return kind != Kind.SOLID && kind != Kind.SHAPED;
    }

    /** Whether the state is an opaque full cube. */
    public boolean isSolidRender(BlockState state) {
        return kind == Kind.SOLID;
    }

    public RenderShape getRenderShape(BlockState state) {
        return kind == Kind.SOLID || kind == Kind.SHAPED || kind == Kind.PLANT ? RenderShape.MODEL : RenderShape.INVISIBLE;
    }

    /** The state's outline, in block-local coordinates. */
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Plants get no outline here, though Minecraft's short grass has one.
        return kind == Kind.SOLID || kind == Kind.SHAPED ? shape.apply(state) : Shapes.empty();
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    /** The behaviour families of the stand-in's blocks. */
    enum Kind {
        /** Air: invisible, replaceable, no shape. */
        AIR,
        /** Fluids: invisible, replaceable, no shape. */
        FLUID,
        /** Markers (structure void): invisible, replaceable, no shape. */
        INVISIBLE,
        /** Plants: drawn, replaceable, no shape. */
        PLANT,
        /** Opaque full cubes. */
        SOLID,
        /** Drawn blocks that don't hide their neighbours (glass, stairs, slabs, chests, torches). */
        SHAPED
    }
}
