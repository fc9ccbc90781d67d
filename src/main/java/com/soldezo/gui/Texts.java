package com.soldezo.gui;

import net.minecraft.client.gui.Font;

/** Text helpers for the mod's screens and HUD. */
public final class Texts {
    private static final String ELLIPSIS = "\u2026";

    private Texts() {
    }

    /** Returns {@code text}, cut and ended with "…" when it is wider than {@code maxWidth}. */
    public static String ellipsize(Font font, String text, int maxWidth) {
        // Text that already fits is returned unchanged, with no ellipsis.
        if (font.width(text) <= maxWidth) {
            return text;
        }
        int end = text.length();
        // Drops one char at a time until cut text plus "…" fits. If even "…" alone is too wide,
        // end reaches 0 and the result is just "…", still wider than maxWidth.
        while (end > 0 && font.width(text.substring(0, end) + ELLIPSIS) > maxWidth) {
            end--;
        }
        return text.substring(0, end) + ELLIPSIS;
    }
}
