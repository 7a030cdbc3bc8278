/*
 * Stand-in for Minecraft's TextColor: a 24-bit RGB text colour.
 */
package net.minecraft.network.chat;

/** An RGB colour. */
public record TextColor(int value) {
    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }

    public int getValue() {
        return this.value;
    }
}
