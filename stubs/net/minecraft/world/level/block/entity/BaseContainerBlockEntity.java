// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity with item slots, saved as an "Items" list.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BaseContainerBlockEntity extends BlockEntity {
    private final ItemStack[] items;

    public BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /** Items: [{Slot: byte, id: string, count: int}] for every non-empty slot. */
    @Override
    protected void saveAdditional(CompoundTag tag, RegistryAccess registries) {
        // Only slot, id and count are written; Minecraft's container entities also save a custom
        // name and lock, and their stacks can carry components.
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            if (!items[slot].isEmpty()) {
                CompoundTag entry = new CompoundTag();
                entry.putByte("Slot", (byte) slot);
                entry.putString("id", BuiltInRegistries.ITEM.getKey(items[slot].getItem()).toString());
                entry.putInt("count", items[slot].getCount());
                list.add(entry);
            }
        }
        tag.put("Items", list);
    }
}
