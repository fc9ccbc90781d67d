// Stand-in for Blaze3D's InputConstants: keys and mouse buttons, keyed by USB HID usage ids.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final String[][] NAMED = {
        {"40", "enter", "Enter"}, {"41", "escape", "Escape"}, {"42", "backspace", "Backspace"},
        {"43", "tab", "Tab"}, {"44", "space", "Space"}, {"45", "minus", "-"}, {"46", "equal", "="},
        {"47", "left.bracket", "["}, {"48", "right.bracket", "]"}, {"49", "backslash", "\\"},
        {"51", "semicolon", ";"}, {"52", "apostrophe", "'"}, {"53", "grave.accent", "`"},
        {"54", "comma", ","}, {"55", "period", "."}, {"56", "slash", "/"}, {"57", "caps.lock", "Caps Lock"},
        {"73", "insert", "Insert"}, {"74", "home", "Home"}, {"75", "page.up", "Page Up"},
        {"76", "delete", "Delete"}, {"77", "end", "End"}, {"78", "page.down", "Page Down"},
        {"79", "right", "Right Arrow"}, {"80", "left", "Left Arrow"}, {"81", "down", "Down Arrow"},
        {"82", "up", "Up Arrow"}, {"88", "keypad.enter", "Keypad Enter"},
        {"224", "left.control", "Left Control"}, {"225", "left.shift", "Left Shift"},
        {"226", "left.alt", "Left Alt"}, {"228", "right.control", "Right Control"},
        {"229", "right.shift", "Right Shift"}, {"230", "right.alt", "Right Alt"},
    };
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
            for (int code = 0; code < 256; code++) {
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

        /** The key code (USB HID usage id) or mouse button number. */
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
        if (code >= 4 && code <= 29) {
            String letter = String.valueOf((char) ('a' + code - 4));
            return new String[] {"key.keyboard." + letter, letter.toUpperCase()};
        }
        if (code >= 30 && code <= 39) {
            String digit = String.valueOf((code - 29) % 10);
            return new String[] {"key.keyboard." + digit, digit};
        }
        if (code >= 58 && code <= 69) {
            return new String[] {"key.keyboard.f" + (code - 57), "F" + (code - 57)};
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
