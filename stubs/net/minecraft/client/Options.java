// Stand-in for Minecraft's Options: the key mappings and the few settings kept in options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    /** Every key mapping: vanilla ones first, then those added by mods. */
    public KeyMapping[] keyMappings = {keyAttack, keyUse};
    /** True until the accessibility onboarding screen has been dismissed (saved in options.txt). */
    public boolean onboardAccessibility = true;
    public boolean pauseOnLostFocus = true;
    public boolean hideGui;
    private final File optionsFile;

    public Options(Minecraft minecraft, File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
        load();
    }

    /** Appends key mappings (a mod's) to {@link #keyMappings}, skipping ones already there. */
    public void addKeyMappings(KeyMapping... mappings) {
        List<KeyMapping> all = new ArrayList<>(Arrays.asList(keyMappings));
        for (KeyMapping mapping : mappings) {
            if (!all.contains(mapping)) {
                all.add(mapping);
            }
        }
        keyMappings = all.toArray(KeyMapping[]::new);
    }

    /** Reads options.txt ({@code name:value} lines) when it exists. */
    public void load() {
        if (!optionsFile.isFile()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                boolean value = Boolean.parseBoolean(line.substring(colon + 1).trim());
                // Key bindings written by save are not read back here; Minecraft loads them.
                switch (line.substring(0, colon)) {
                    case "onboardAccessibility" -> onboardAccessibility = value;
                    case "pauseOnLostFocus" -> pauseOnLostFocus = value;
                    default -> { }
                }
            }
        } catch (IOException e) {
            System.err.println("Failed to load options: " + e);
        }
    }

    /** Writes the settings and key bindings to options.txt. */
    public void save() {
        List<String> lines = new ArrayList<>();
        lines.add("onboardAccessibility:" + onboardAccessibility);
        lines.add("pauseOnLostFocus:" + pauseOnLostFocus);
        for (KeyMapping mapping : keyMappings) {
            lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        }
        try {
            Files.createDirectories(optionsFile.toPath().toAbsolutePath().getParent());
            Files.write(optionsFile.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Failed to save options: " + e);
        }
    }
}
