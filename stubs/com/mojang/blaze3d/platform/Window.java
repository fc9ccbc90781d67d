// Stand-in for Blaze3D's Window: a fixed 480x270 GUI-scaled window with one handle.
package com.mojang.blaze3d.platform;

public final class Window {
    private static final long HANDLE = 0x5157L;

    /** The native window handle (a constant here). */
    public long handle() {
        return HANDLE;
    }

    public int getGuiScaledWidth() {
        return 480;
    }

    public int getGuiScaledHeight() {
        return 270;
    }

    /** Line width for outlines, as vanilla derives it from the window width (at least 2.5). */
    public float getAppropriateLineWidth() {
        return Math.max(2.5F, getGuiScaledWidth() / 1920.0F * 2.5F);
    }
}
