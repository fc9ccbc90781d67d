// Stand-in for Minecraft's KeyEvent: a key press with its code (GLFW key code) and modifiers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    @Override
    public int input() {
        return key;
    }

    /** True for the Escape key. */
    public boolean isEscape() {
        return key == 256;
    }

    /** True for Enter, Space or keypad Enter. */
    public boolean isConfirmation() {
        return key == 257 || key == 32 || key == 335;
    }
}
