/*
 * Stand-in for Minecraft's Font: text measured with a fixed advance of 6 GUI pixels per char and
 * lines 9 pixels apart; GuiGraphics draws the glyphs.
 */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Measures text. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / 6)));
    }
}
