// Stand-in for Minecraft's GuiGraphicsExtractor: draws the GUI with Java2D into the GUI-sized image.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    /** Draws into {@code image} (the main render target's image). */
    public GuiGraphicsExtractor(Minecraft minecraft, BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        this.g.setComposite(AlphaComposite.SrcOver);
        applyHints(g);
    }

    static void applyHints(Graphics2D graphics) {
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    /** Fills the rectangle between the two corners with an ARGB colour. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) return;
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A one pixel frame just inside the rectangle. */
    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Draws a line of text with its top-left corner at x, y; a colour with zero alpha draws nothing. */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty() || (color >>> 24) == 0) return;
        g.setFont(font.awtFont());
        if (shadow) {
            int dark = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            g.setColor(new Color(dark, true));
            g.drawString(text, x + 1, y + 8);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + 7);
    }

    /** A component's own style colour wins over {@code color} (alpha kept). */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        TextColor styled = text.getStyle().getColor();
        text(font, text.getString(), x, y, styled == null ? color : color & 0xFF000000 | styled.getValue(), shadow);
    }

    /** Text centered on x, with a shadow. */
    public void centeredText(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        text(font, s, x - font.width(s) / 2, y, color, true);
    }

    /** Wraps the text at spaces to lines no wider than width, one line height apart. */
    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color, boolean shadow) {
        for (String line : wrap(font, text.getString(), width)) {
            text(font, line, x, y, color, shadow);
            y += font.lineHeight;
        }
    }

    private static List<String> wrap(Font font, String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (font.width(candidate) <= width || line.isEmpty()) {
                    line.setLength(0);
                    line.append(candidate);
                } else {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                }
                while (font.width(line.toString()) > width && line.length() > 1) {
                    String head = font.plainSubstrByWidth(line.toString(), width);
                    if (head.isEmpty()) head = line.substring(0, 1);
                    lines.add(head);
                    line.delete(0, head.length());
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** Clips drawing to the rectangle (intersected with the enclosing scissor) until disableScissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) area = area.intersection(scissors.peek());
        if (area.isEmpty()) area = new Rectangle(x1, y1, 0, 0);
        scissors.push(area);
        g.setClip(area);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
    }
}
