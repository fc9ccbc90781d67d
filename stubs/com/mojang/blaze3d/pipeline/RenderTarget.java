// Stand-in for Minecraft's RenderTarget: the frame the GUI is drawn into, held as an image.
package com.mojang.blaze3d.pipeline;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class RenderTarget {
    public final int width;
    public final int height;
    private final BufferedImage image;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        clear();
    }

    /** The frame's pixels (ARGB). */
    public BufferedImage image() {
        return image;
    }

    /** Fills the frame with an opaque dark colour. */
    public void clear() {
        Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0xFF202428, true));
        g.fillRect(0, 0, width, height);
        g.dispose();
    }
}
