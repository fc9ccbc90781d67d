/*
 * Boots the client in the test JVM with the caller's loader and a temporary game directory, then
 * drives it only through Console commands. It checks a selection reply, a key-press message, the
 * HUD drawn in a screenshot and the frame report.
 */
package com.soldezo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.main.Console;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeStartTest {
    @Test
    void forgeRunsCommandsKeysHudAndOverlay(@TempDir Path dir) throws Exception {
        start("forge", dir);
    }

    /**
     * Static so the NeoForge test can run the same scenario.
     */
    static void start(String loader, Path dir) throws Exception {
        Main.boot("--loader", loader, "--gameDir", dir.toString(), "--quickPlaySingleplayer", "t");
        // The reply lines are joined first, so the position text may sit anywhere inside them.
        assertTrue(String.join("\n", Console.run("//pos1 here")).contains("Position 1 set to 0, -60, 0."));
        // Here contains tests the returned collection itself, so one reply line must equal this
        // text exactly.
        assertTrue(Console.run("key B").contains("[action bar] Builder mode on"));
        Console.run("/tp @s 0 -60 0 facing 0 -61 3");
        Console.run("screenshot " + dir.resolve("hud.png"));
        BufferedImage image = ImageIO.read(dir.resolve("hud.png").toFile());
        int panel = 0;
        // Counts pixels in the 168 by 36 area starting at (4, 4) whose ARGB value is not
        // 0xFF202428; more than 500 of those 6048 must differ.
        for (int y = 4; y < 40; y++) {
            for (int x = 4; x < 172; x++) {
                panel += image.getRGB(x, y) != 0xFF202428 ? 1 : 0;
            }
        }
        assertTrue(panel > 500, "HUD pixels: " + panel);
        String frame = String.join("\n", Console.run("frame"));
        // The report must begin with [frame] and carry lines= with a number of at least 1.
        assertTrue(frame.matches("\\[frame].* lines=[1-9]\\d*.*"), frame);
    }
}
