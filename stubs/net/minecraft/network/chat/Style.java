// Stand-in for Minecraft's Style: a text colour plus bold/italic, immutable.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false);

    private final TextColor color;
    private final boolean bold;
    private final boolean italic;

    private Style(TextColor color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    /** The colour, or null when none was set. */
    public TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public Style withColor(TextColor newColor) {
        return new Style(newColor, bold, italic);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format == null ? null : TextColor.fromLegacyFormat(format));
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(boolean value) {
        return new Style(color, value, italic);
    }

    public Style withItalic(boolean value) {
        return new Style(color, bold, value);
    }

    /** This style with the formats applied in order: colours set the colour, RESET clears. */
    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) {
            style = switch (format) {
                case RESET -> EMPTY;
                case BOLD -> style.withBold(true);
                case ITALIC -> style.withItalic(true);
                default -> format.isColor() ? style.withColor(format) : style;
            };
        }
        return style;
    }
}
