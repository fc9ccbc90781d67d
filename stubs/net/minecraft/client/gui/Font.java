// Stand-in for Minecraft's Font: measures text with a small AWT font (the one GuiGraphicsExtractor draws with).
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.FormattedText;

public class Font {
    /** Height of one text line in GUI pixels. */
    public final int lineHeight = 9;
    private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final FontMetrics metrics;

    public Font() {
        Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        GuiGraphicsExtractor.applyHints(scratch);
        metrics = scratch.getFontMetrics(awtFont);
        scratch.dispose();
    }

    java.awt.Font awtFont() {
        return awtFont;
    }

    /** Width of the text in GUI pixels. */
    public int width(String text) {
        // Counts § codes as text here; Minecraft's width skips formatting codes.
        return text == null || text.isEmpty() ? 0 : metrics.stringWidth(text);
    }

    /** Width of the plain text of a component. */
    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest prefix of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            if (width(text.substring(0, next)) > maxWidth) break;
            end = next;
        }
        return text.substring(0, end);
    }
}
