// Stand-in for Minecraft's BuiltInRegistries: the block, item and block entity type registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Fills the three registries by loading the Blocks, Items and BlockEntityType classes once, behind
 * a double-checked volatile flag.
 */
public final class BuiltInRegistries {
    private static volatile boolean bootstrapped;

    public static final Registry<Block> BLOCK =
            new Registry<>(Identifier.withDefaultNamespace("air"), BuiltInRegistries::bootstrap);
    public static final Registry<Item> ITEM =
            new Registry<>(Identifier.withDefaultNamespace("air"), BuiltInRegistries::bootstrap);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            new Registry<>(null, BuiltInRegistries::bootstrap);

    private BuiltInRegistries() {
    }

    /** Fills the registries (the game's bootstrap) before the first lookup. */
    private static void bootstrap() {
        if (!bootstrapped) {
            synchronized (BuiltInRegistries.class) {
                if (!bootstrapped) {
                    bootstrapped = Blocks.AIR != null && Items.AIR != null && BlockEntityType.CHEST != null;
                }
            }
        }
    }
}
