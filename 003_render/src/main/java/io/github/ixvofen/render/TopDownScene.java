/*
 * Holds one top-down grid of columns in flat arrays. set() writes a height and surface color,
 * setWater() writes water depth and color, and glow flags are written into the public array
 * directly. heightAt() reads heights with bounds checking and returns UNKNOWN for any column that
 * is out of range or never set.
 */
package io.github.ixvofen.render;

import java.util.Arrays;

/**
 * A game-agnostic top-down diorama: column heights, the surface color,
 * optional translucent water and glow flags.
 *
 * <p>Arrays are index {@code x + z * width}, heights as block y
 * ({@link #UNKNOWN} for unset columns), colors as float RGB
 * triples at {@code index * 3}.
 */
public final class TopDownScene {
    public static final int UNKNOWN = Integer.MIN_VALUE;

    public final int width;
    public final int depth;
    public final int[] height;
    public final float[] color;
    /** Water depth in blocks (0 = dry) and the water color. */
    public final int[] water;
    public final float[] waterColor;
    /** Self-luminous columns. */
    public final boolean[] glow;

    public TopDownScene(int width, int depth) {
        this.width = width;
        this.depth = depth;
        int n = width * depth;
        this.height = new int[n];
        // Every column reads as UNKNOWN until set() gives it a height.
        Arrays.fill(height, UNKNOWN);
        this.color = new float[n * 3];
        this.water = new int[n];
        this.waterColor = new float[n * 3];
        this.glow = new boolean[n];
    }

    public int index(int x, int z) {
        // Not bounds checked: with width 16, (17, 0) maps to index 17, the same as (1, 1); a
        // negative or too-large result makes the array access throw.
        return x + z * width;
    }

    public void set(int x, int z, int y, float r, float g, float b) {
        int i = index(x, z);
        height[i] = y;
        color[i * 3] = r;
        color[i * 3 + 1] = g;
        color[i * 3 + 2] = b;
    }

    public void setWater(int x, int z, int depth, float r, float g, float b) {
        int i = index(x, z);
        // A depth of 0 marks a dry column.
        water[i] = depth;
        waterColor[i * 3] = r;
        waterColor[i * 3 + 1] = g;
        waterColor[i * 3 + 2] = b;
    }

    /** Surface height, or {@link #UNKNOWN} (also out of range). */
    int heightAt(int x, int z) {
        // The range check makes an out-of-grid lookup return UNKNOWN instead of wrapping into a
        // neighboring row.
        if (x < 0 || z < 0 || x >= width || z >= depth) return UNKNOWN;
        return height[x + z * width];
    }
}
