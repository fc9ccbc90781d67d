// Stand-in for Minecraft's MouseHandler: the mouse position and the scroll wheel.
package net.minecraft.client;

import net.minecraft.world.entity.player.Inventory;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A wheel turn: goes to the open screen, else to the loader, else turns the hotbar. */
    public void onScroll(long window, double xOffset, double yOffset) {
        if (window != minecraft.getWindow().handle()) {
            return;
        }
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(xpos, ypos, xOffset, yOffset);
            return;
        }
        if (minecraft.player == null || minecraft.player.isSpectator()) {
            return;
        }
        // Wheel sensitivity and discrete scrolling options are ignored here; Minecraft applies
        // them.
        double amount = yOffset != 0.0 ? yOffset : xOffset;
        if (amount == 0.0 || minecraft.loader().scroll(minecraft, xOffset, yOffset)) {
            return;
        }
        Inventory inventory = minecraft.player.getInventory();
        inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - (int) Math.signum(amount),
                Inventory.getSelectionSize()));
    }

    /** Moves the pointer to GUI coordinates. */
    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}
