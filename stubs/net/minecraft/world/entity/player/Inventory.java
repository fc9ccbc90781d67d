// Stand-in for Minecraft's Inventory: the player's slots, with the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private static final int SELECTION_SIZE = 9;
    private final ItemStack[] items = new ItemStack[36];
    private int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /** The number of hotbar slots (9). */
    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= SELECTION_SIZE) {
            throw new IllegalArgumentException("Invalid selected slot " + slot);
        }
        this.selected = slot;
    }

    /** The stack in the selected hotbar slot. */
    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public void setItem(int slot, ItemStack stack) {
        // Throws past slot 35; Minecraft's maps higher slots to equipment.
        items[slot] = stack;
    }
}
