// Stand-in for Minecraft's Items: air, the stick, and an item of the same id for every block that has one.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /** Blocks that exist only placed, without an item. */
    private static final Set<String> NO_ITEM = Set.of("air", "cave_air", "void_air", "water", "lava", "wall_torch");

    public static final Item AIR = register("air");
    public static final Item STICK = register("stick");

    static {
        // Blocks first registers every block.
        Objects.requireNonNull(Blocks.AIR);
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            if (!NO_ITEM.contains(id.getPath())) {
                register(id.getPath());
            }
        }
    }

    private Items() {
    }

    private static Item register(String id) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(id), new Item());
    }
}
