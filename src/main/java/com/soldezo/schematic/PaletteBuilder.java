package com.soldezo.schematic;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Collects the palette of a schematic under construction, deduplicating block states with
 * identity semantics.
 */
final class PaletteBuilder {
    private final List<BlockState> states = new ArrayList<>();
    /**
     * Lookups compare by reference, so a state gets one shared index only when callers pass the
     * same instance.
     */
    private final Map<BlockState, Integer> indices = new IdentityHashMap<>();

    /**
     * Starts a palette whose index 0 is always {@code minecraft:air}, which is the value an
     * unwritten cell of a block index array reads as.
     */
    static PaletteBuilder withAir() {
        PaletteBuilder builder = new PaletteBuilder();
        builder.indexOf(Blocks.AIR.defaultBlockState());
        return builder;
    }

    /**
     * Returns the existing index or appends the state. Indices follow first-seen order and never
     * change once given.
     */
    int indexOf(BlockState state) {
        Integer existing = indices.get(state);
        if (existing != null) return existing;

        int index = states.size();
        states.add(state);
        indices.put(state, index);
        return index;
    }

    int size() {
        return states.size();
    }

    boolean isEmpty() {
        return states.isEmpty();
    }

    /**
     * This is the live list, so later indexOf calls grow it.
     */
    List<BlockState> states() {
        return states;
    }
}
