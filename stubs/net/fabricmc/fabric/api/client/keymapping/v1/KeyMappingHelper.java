// Stand-in for Fabric API's KeyMappingHelper: adds a mod's key mappings to the game options.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** Adds the mapping to the client's options (the key binds list, options.txt) and returns it. */
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        // No duplicate check here; Fabric API throws IllegalArgumentException for a mapping or
        // name registered twice.
        Minecraft.getInstance().options.addKeyMappings(keyMapping);
        return keyMapping;
    }
}
