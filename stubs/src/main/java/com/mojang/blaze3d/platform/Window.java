/*
 * Stand-in for Minecraft's Window: a 1280 x 720 window at GUI scale 2, so screens are 640 x 360
 * GUI pixels.
 */
package com.mojang.blaze3d.platform;

/** The game window's size and GUI scale. */
public class Window {
    public double getGuiScale() {
        return 2;
    }

    public int getGuiScaledWidth() {
        return 640;
    }

    public int getGuiScaledHeight() {
        return 360;
    }
}
