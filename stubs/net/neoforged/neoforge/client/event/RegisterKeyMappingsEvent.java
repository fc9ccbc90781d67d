// Stand-in for NeoForge's RegisterKeyMappingsEvent: posted on the mod bus at start so mods add key mappings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

public final class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    /** Adds the category to the key binds screen's sort order. */
    public void registerCategory(KeyMapping.Category category) {
        KeyMapping.Category.register(category.id());
    }

    /** Adds the mapping to the game options. */
    public void register(KeyMapping key) {
        options.addKeyMappings(key);
    }
}
