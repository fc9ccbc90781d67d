// Stand-in for Minecraft's Component: chat text (literal or translatable) with a style and siblings.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    /** Fixed text. */
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Text looked up by translation key in the en_us language files on the class path. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** Translated text with %s / %d / %1$s placeholders filled from the arguments. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    /** A mutable copy with the same contents, style and siblings. */
    MutableComponent copy();
}
