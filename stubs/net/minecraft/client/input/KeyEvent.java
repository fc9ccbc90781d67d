// Stand-in for Minecraft's KeyEvent: a key press with its code (USB HID usage id) and modifiers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    @Override
    public int input() {
        return key;
    }

    /** True for the Escape key. */
    public boolean isEscape() {
        return key == 41;
    }

    /** True for Enter, Space or keypad Enter. */
    public boolean isConfirmation() {
        return key == 40 || key == 44 || key == 88;
    }
}
