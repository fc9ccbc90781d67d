// Stand-in for Minecraft's ItemStack: a count of one item.
package net.minecraft.world.item;

/**
 * Immutable here; Minecraft's stack count can change.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** Air with no count is empty. */
    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    /** The item, air when empty. */
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
