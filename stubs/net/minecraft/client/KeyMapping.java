// Stand-in for Minecraft's KeyMapping: a named, rebindable key with a click counter and held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    /** A keyboard mapping; {@code keyCode} is a GLFW key code, -1 for unbound. */
    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** A press of {@code key}: bumps the click count of every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : all()) {
            // Bumps every mapping bound to the key, as Minecraft does.
            if (mapping.key == key && key != InputConstants.UNKNOWN) {
                mapping.clickCount++;
            }
        }
    }

    /** Sets the held state of every mapping bound to {@code key}. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : all()) {
            if (mapping.key == key && key != InputConstants.UNKNOWN) {
                mapping.setDown(down);
            }
        }
    }

    /** Releases every mapping (when a screen opens). */
    public static void releaseAll() {
        for (KeyMapping mapping : all()) {
            mapping.release();
        }
    }

    private static List<KeyMapping> all() {
        synchronized (ALL) {
            return List.copyOf(ALL);
        }
    }

    /** Takes one pending click; false when there is none. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    private void release() {
        clickCount = 0;
        setDown(false);
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    /** True when the key event is this mapping's key. */
    public boolean matches(KeyEvent event) {
        // Only KEYSYM keys match here; Minecraft also matches scancode-bound keys by the event's
        // scancode.
        return key.getType() == InputConstants.Type.KEYSYM && key != InputConstants.UNKNOWN
                && key.getValue() == event.key();
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean isDefault() {
        return key == defaultKey;
    }

    /** True when no key is bound. */
    public boolean isUnbound() {
        return key == InputConstants.UNKNOWN;
    }

    /** The bound key's display name, e.g. "R", "Page Up", "Left Button". */
    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    /** The translation key of the mapping's name. */
    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    /** The key as saved in options.txt, e.g. {@code key.keyboard.r}. */
    public String saveString() {
        return key.getName();
    }

    /** A group of key mappings in the key binds screen. */
    public record Category(Identifier id) {
        private static final List<Category> SORT_ORDER = new ArrayList<>();
        public static final Category GAMEPLAY = register("gameplay");

        private static Category register(String vanillaName) {
            return register(Identifier.withDefaultNamespace(vanillaName));
        }

        /** Registers a category (in key binds order); an id registered before gives back that category. */
        public static Category register(Identifier id) {
            synchronized (SORT_ORDER) {
                for (Category category : SORT_ORDER) {
                    if (category.id.equals(id)) {
                        return category;
                    }
                }
                Category category = new Category(id);
                SORT_ORDER.add(category);
                return category;
            }
        }

        /** The category's title: {@code key.category.<namespace>.<path>}. */
        public Component label() {
            return Component.translatable("key.category." + id.getNamespace() + "." + id.getPath());
        }
    }
}
