/*
 * Stand-in for Minecraft's InputConstants: the key codes (GLFW's, where a letter's code is its
 * upper-case ASCII value) and the kinds of input a key mapping can bind.
 */
package com.mojang.blaze3d.platform;

/** Key codes and input types. */
public final class InputConstants {
    public static final int KEY_G = 71;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;

    private InputConstants() {}

    /** What a key mapping's code refers to; the mods bind keyboard keys. */
    public enum Type { KEYSYM }
}
