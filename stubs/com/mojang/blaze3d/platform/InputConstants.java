// Stand-in for Blaze3D's InputConstants: keys and mouse buttons, keyed by GLFW key codes.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final String[][] NAMED = {
        {"32", "space", "Space"}, {"39", "apostrophe", "'"}, {"44", "comma", ","}, {"45", "minus", "-"},
        {"46", "period", "."}, {"47", "slash", "/"}, {"59", "semicolon", ";"}, {"61", "equal", "="},
        {"91", "left.bracket", "["}, {"92", "backslash", "\\"}, {"93", "right.bracket", "]"},
        {"96", "grave.accent", "`"}, {"256", "escape", "Escape"}, {"257", "enter", "Enter"},
        {"258", "tab", "Tab"}, {"259", "backspace", "Backspace"}, {"260", "insert", "Insert"},
        {"261", "delete", "Delete"}, {"262", "right", "Right Arrow"}, {"263", "left", "Left Arrow"},
        {"264", "down", "Down Arrow"}, {"265", "up", "Up Arrow"}, {"266", "page.up", "Page Up"},
        {"267", "page.down", "Page Down"}, {"268", "home", "Home"}, {"269", "end", "End"},
        {"280", "caps.lock", "Caps Lock"}, {"335", "keypad.enter", "Keypad Enter"},
        {"340", "left.shift", "Left Shift"}, {"341", "left.control", "Left Control"},
        {"342", "left.alt", "Left Alt"}, {"344", "right.shift", "Right Shift"},
        {"345", "right.control", "Right Control"}, {"346", "right.alt", "Right Alt"},
    };
    /** GLFW key codes of the mod's default bindings and its menu's tab keys. */
    public static final int KEY_1 = 49;
    public static final int KEY_2 = 50;
    public static final int KEY_3 = 51;
    public static final int KEY_B = 66;
    public static final int KEY_G = 71;
    public static final int KEY_M = 77;
    public static final int KEY_R = 82;
    public static final int KEY_PAGEUP = 266;
    public static final int KEY_PAGEDOWN = 267;
    public static final int KEY_HOME = 268;
    /** The "not bound" key. */
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    /** Looks a key up by its name, e.g. {@code key.keyboard.r} or {@code key.mouse.left}; UNKNOWN if none. */
    public static Key getKey(String name) {
        Key key = BY_NAME.get(name);
        if (key != null) {
            return key;
        }
        for (Type type : Type.values()) {
            for (int code = 0; code <= 348; code++) {
                if (type.getOrCreate(code).getName().equals(name)) {
                    return type.getOrCreate(code);
                }
            }
        }
        return UNKNOWN;
    }

    /** The kind of input a key code belongs to. */
    public enum Type {
        KEYSYM, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        /** The one Key object for this type and code. */
        public synchronized Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, c -> {
                Key key = new Key(this, c);
                BY_NAME.putIfAbsent(key.getName(), key);
                return key;
            });
        }
    }

    /** One key or mouse button. */
    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;
        private final String display;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
            String[] names = names(type, value);
            this.name = names[0];
            this.display = names[1];
        }

        public Type getType() {
            return type;
        }

        /** The key code (GLFW key code) or mouse button number. */
        public int getValue() {
            return value;
        }

        /** The key's name, e.g. {@code key.keyboard.page.up}. */
        public String getName() {
            return name;
        }

        /** What the key is called on screen, e.g. "Page Up". */
        public Component getDisplayName() {
            return Component.literal(display);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static String[] names(Type type, int code) {
        if (type == Type.MOUSE) {
            return switch (code) {
                case 0 -> new String[] {"key.mouse.left", "Left Button"};
                case 1 -> new String[] {"key.mouse.right", "Right Button"};
                case 2 -> new String[] {"key.mouse.middle", "Middle Button"};
                default -> new String[] {"key.mouse." + (code + 1), "Button " + (code + 1)};
            };
        }
        if (code >= 65 && code <= 90) {
            String letter = String.valueOf((char) ('a' + code - 65));
            return new String[] {"key.keyboard." + letter, letter.toUpperCase()};
        }
        if (code >= 48 && code <= 57) {
            String digit = String.valueOf(code - 48);
            return new String[] {"key.keyboard." + digit, digit};
        }
        if (code >= 290 && code <= 301) {
            return new String[] {"key.keyboard.f" + (code - 289), "F" + (code - 289)};
        }
        for (String[] named : NAMED) {
            if (Integer.parseInt(named[0]) == code) {
                return new String[] {"key.keyboard." + named[1], named[2]};
            }
        }
        return code < 0 ? new String[] {"key.keyboard.unknown", "Not Bound"}
                : new String[] {"key.keyboard.unknown." + code, "Key " + code};
    }
}
