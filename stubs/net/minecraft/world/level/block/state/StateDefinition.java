// Stand-in for Minecraft's StateDefinition: a block's properties (sorted by name) and all its states, one object each.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<String, Property<?>> byName = new LinkedHashMap<>();
    private final Map<Property<?>, Integer> positions = new IdentityHashMap<>();
    private final int[] strides;
    private final List<S> states;

    /** Builds every combination of property values; state {@code i} has value digit k = i / stride[k] % size[k]. */
    public StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        List<Property<?>> sorted = new ArrayList<>(properties);
        sorted.sort(Comparator.comparing(Property::getName));
        this.properties = List.copyOf(sorted);
        this.strides = new int[sorted.size()];
        int count = 1;
        for (int k = sorted.size() - 1; k >= 0; k--) {
            Property<?> property = sorted.get(k);
            // Only duplicate names are rejected here; Minecraft also rejects badly formed names
            // and properties with fewer than two values.
            if (byName.put(property.getName(), property) != null) {
                throw new IllegalArgumentException("Duplicate property " + property.getName());
            }
            positions.put(property, k);
            strides[k] = count;
            count *= property.getPossibleValues().size();
        }
        List<S> all = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            all.add(factory.create(owner, this, i));
        }
        this.states = List.copyOf(all);
    }

    /** The property with that name, or null. */
    public Property<?> getProperty(String name) {
        return byName.get(name);
    }

    /** The properties, sorted by name. */
    public List<Property<?>> getProperties() {
        return properties;
    }

    public List<S> getPossibleStates() {
        return states;
    }

    /** The first state. */
    public S any() {
        return states.getFirst();
    }

    /** The property's position, or -1 when this definition doesn't have it. */
    int position(Property<?> property) {
        Integer position = positions.get(property);
        return position == null ? -1 : position;
    }

    /** The value index of property {@code position} in state {@code index}. */
    int digit(int index, int position) {
        return index / strides[position] % properties.get(position).getPossibleValues().size();
    }

    /** The state {@code index} with property {@code position} at value index {@code digit}. */
    S with(int index, int position, int digit) {
        return states.get(index + (digit - digit(index, position)) * strides[position]);
    }

    /** Makes the state object for index {@code index}. */
    @FunctionalInterface
    public interface Factory<O, S> {
        S create(O owner, StateDefinition<O, S> definition, int index);
    }
}
