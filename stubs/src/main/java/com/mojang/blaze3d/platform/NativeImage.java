/*
 * Stand-in for Minecraft's NativeImage: an image in memory whose pixels are packed as ABGR (red in
 * the low byte, alpha in the high byte), as the game keeps them.
 */
package com.mojang.blaze3d.platform;

/** A width x height array of ABGR pixels. */
public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getPixelRGBA(int x, int y) {
        return this.pixels[y * this.width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        this.pixels[y * this.width + x] = abgr;
    }

    public void fillRect(int x, int y, int width, int height, int abgr) {
        for (int j = y; j < y + height; j++) {
            for (int i = x; i < x + width; i++) setPixelRGBA(i, j, abgr);
        }
    }
}
