// Stand-in for Minecraft's Screenshot: writes the render target's image as a PNG file.
package net.minecraft.client;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.network.chat.Component;

/**
 * Writes the target's image, optionally downscaled, as a PNG straight into the given folder,
 * unlike Minecraft, which saves inside a screenshots subfolder there.
 */
public class Screenshot {
    /** Writes {@code target} to {@code new File(directory, name)}, shrunk by {@code downscale}, then reports. */
    public static void grab(File directory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
        BufferedImage image = target.image();
        if (downscale > 1) {
            BufferedImage small = new BufferedImage(image.getWidth() / downscale, image.getHeight() / downscale,
                    BufferedImage.TYPE_INT_ARGB);
            small.createGraphics().drawImage(image.getScaledInstance(small.getWidth(), small.getHeight(),
                    Image.SCALE_AREA_AVERAGING), 0, 0, null);
            image = small;
        }
        File file = new File(directory, name);
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            ImageIO.write(image, "png", file);
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
