/*
 * Stand-in for Minecraft's Style: colour and text decorations of a component; immutable.
 */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** How a component's text looks. A null flag is unset and inherits from the parent. */
public record Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough) {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    public Style withColor(TextColor c) {
        return new Style(c, this.bold, this.italic, this.underlined, this.strikethrough);
    }

    public Style withBold(Boolean b) {
        return new Style(this.color, b, this.italic, this.underlined, this.strikethrough);
    }

    public Style withItalic(Boolean b) {
        return new Style(this.color, this.bold, b, this.underlined, this.strikethrough);
    }

    public Style withUnderlined(Boolean b) {
        return new Style(this.color, this.bold, this.italic, b, this.strikethrough);
    }

    public Style withStrikethrough(Boolean b) {
        return new Style(this.color, this.bold, this.italic, this.underlined, b);
    }

    /** Applies a colour or a decoration as the game's legacy formatting codes do. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            default -> f.getColor() == null ? this : withColor(TextColor.fromRgb(f.getColor()));
        };
    }

    public TextColor getColor() {
        return this.color;
    }
}
