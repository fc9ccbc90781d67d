// Stand-in for Minecraft's ToastManager: the pop-up notifications (the stand-in raises none).
package net.minecraft.client.gui.components.toasts;

public class ToastManager {
    /** Removes every shown and queued toast; there are never any here. */
    public void clear() {
    }
}
