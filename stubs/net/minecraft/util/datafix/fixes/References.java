// Stand-in for Minecraft's References: the named data types the fixer upgrades.
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public final class References {
    public static final DSL.TypeReference BLOCK_STATE = reference("block_state");

    private References() {
    }

    private static DSL.TypeReference reference(String name) {
        return () -> name;
    }
}
