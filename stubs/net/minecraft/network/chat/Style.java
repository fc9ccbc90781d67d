// Stand-in for Minecraft's Style: the colour of a piece of text, immutable.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    /** The colour, or null when none was set. */
    public TextColor getColor() {
        return color;
    }

    public Style withColor(TextColor newColor) {
        return new Style(newColor);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format == null ? null : TextColor.fromLegacyFormat(format));
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    /** This style with the formats applied in order: colours set the colour, RESET clears; the stand-in draws no other format. */
    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) {
            style = format == ChatFormatting.RESET ? EMPTY : format.isColor() ? style.withColor(format) : style;
        }
        return style;
    }
}
