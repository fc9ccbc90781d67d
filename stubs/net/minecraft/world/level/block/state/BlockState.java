// Stand-in for Minecraft's BlockState: a block with property values; canonical, so == compares states.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final StateDefinition<Block, BlockState> definition;
    private final int index;

    public BlockState(Block block, StateDefinition<Block, BlockState> definition, int index) {
        this.block = block;
        this.definition = definition;
        this.index = index;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    /** The block's properties, sorted by name. */
    public List<Property<?>> getProperties() {
        return definition.getProperties();
    }

    public boolean hasProperty(Property<?> property) {
        return definition.position(property) >= 0;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return property.getPossibleValues().get(definition.digit(index, position(property)));
    }

    /** The state with the property set to {@code value}; throws when the block lacks the property or the value. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        int digit = property.getPossibleValues().indexOf(value);
        if (digit < 0) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value
                    + " on " + block + ", it is not an allowed value");
        }
        return definition.with(index, position(property), digit);
    }

    private int position(Property<?> property) {
        int position = definition.position(property);
        if (position < 0) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in "
                    + block);
        }
        return position;
    }

    public boolean isAir() {
        return block.isAir(this);
    }

    /** Whether the state is a fluid (water, lava). */
    public boolean liquid() {
        return block.liquid(this);
    }

    public boolean canBeReplaced() {
        return block.canBeReplaced(this);
    }

    /** Whether the state is an opaque full cube (hides its neighbours' faces). */
    public boolean isSolidRender() {
        return block.isSolidRender(this);
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    public RenderShape getRenderShape() {
        return block.getRenderShape(this);
    }

    /** The outline shape, in block-local coordinates. */
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.getShape(this, level, pos, context);
    }

    /** The state turned by the rotation: facing-type values turn, a horizontal axis swaps on quarter turns. */
    public BlockState rotate(Rotation rotation) {
        // Every Direction-valued property turns here, whatever the block; in Minecraft a state
        // turns only through its block's own rotate override, and the default one returns the
        // state unchanged.
        BlockState state = this;
        for (int k = 0; k < getProperties().size(); k++) {
            Object value = getProperties().get(k).getPossibleValues().get(definition.digit(index, k));
            Object turned = value;
            if (value instanceof Direction direction) {
                turned = rotation.rotate(direction);
            } else if (value instanceof Direction.Axis axis && axis != Direction.Axis.Y
                    && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)) {
                turned = axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
            }
            state = state.with(k, turned);
        }
        return state;
    }

    /** The state seen in the mirror: facing-type values flip and left/right-handed values swap. */
    public BlockState mirror(Mirror mirror) {
        if (mirror == Mirror.NONE) {
            return this;
        }
        BlockState state = this;
        for (int k = 0; k < getProperties().size(); k++) {
            Property<?> property = getProperties().get(k);
            Object value = property.getPossibleValues().get(definition.digit(index, k));
            Object turned = value;
            if (value instanceof Direction direction) {
                turned = mirror.mirror(direction);
            } else if (value instanceof StringRepresentable named) {
                String name = named.getSerializedName();
                String swapped = name.replace("left", "#").replace("right", "left").replace("#", "right");
                turned = swapped.equals(name) ? value : property.getValue(swapped).orElse(null);
            }
            state = state.with(k, turned);
        }
        return state;
    }

    /** This state with property {@code position} set to {@code value} when the property allows it. */
    private BlockState with(int position, Object value) {
        int digit = getProperties().get(position).getPossibleValues().indexOf(value);
        return digit < 0 ? this : definition.with(index, position, digit);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(block.toString());
        if (!getProperties().isEmpty()) {
            out.append('[');
            for (int k = 0; k < getProperties().size(); k++) {
                Property<?> property = getProperties().get(k);
                out.append(k == 0 ? "" : ",").append(property.getName()).append('=')
                        .append(valueName(property));
            }
            out.append(']');
        }
        return out.toString();
    }

    private <T extends Comparable<T>> String valueName(Property<T> property) {
        return property.getName(getValue(property));
    }
}
