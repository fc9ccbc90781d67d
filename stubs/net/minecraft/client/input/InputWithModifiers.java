// Stand-in for Minecraft's InputWithModifiers: an input code with GLFW-style modifier bits.
package net.minecraft.client.input;

public interface InputWithModifiers {
    int MOD_SHIFT = 1;
    int MOD_CONTROL = 2;
    int MOD_ALT = 4;

    /** The key code or mouse button. */
    int input();

    /** Modifier bits: 1 shift, 2 control, 4 alt. */
    int modifiers();

    default boolean hasShiftDown() {
        return (modifiers() & MOD_SHIFT) != 0;
    }

    default boolean hasControlDown() {
        return (modifiers() & MOD_CONTROL) != 0;
    }

    default boolean hasAltDown() {
        return (modifiers() & MOD_ALT) != 0;
    }
}
