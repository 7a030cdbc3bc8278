/*
 * Interns each look into parallel arrays, so that a small int id stands for its kind, tint source,
 * side-tint flag, coverage and top and side colors. add() writes the next id and grows every array
 * together, and the renderer reads the values back by id. Id 0 is never written by add() because
 * size starts at 1, so its slot keeps the zero kind, AIR.
 */
package io.github.ixvofen.render;

import java.util.Arrays;

/**
 * The renderer's own small look table. Callers intern their looks into this,
 * then pass plain ints.
 * <p>
 * A look is a classification (air / solid / partial / water / glow) plus two
 * linear-light colors the renderer shades with: {@code top} for the upward
 * face, {@code side} for the vertical faces.
 */
public final class LookTable {
    public static final byte AIR = 0;
    public static final byte SOLID = 1;
    /** Partial cover: the ray passes, leaving a mark. */
    public static final byte PARTIAL = 2;
    /** Translucent and stackable: the ray keeps going, tinting what is behind. */
    public static final byte WATER = 3;
    /** Self-luminous: colored at full brightness. */
    public static final byte GLOW = 4;

    // Which tint a look is dyed with.
    public static final byte TINT_NONE = 0;
    public static final byte TINT_GRASS = 1;
    public static final byte TINT_FOLIAGE = 2;
    public static final byte TINT_WATER = 3;

    /**
     * Parallel per-id arrays, all sized for the same id capacity; the color arrays hold three
     * floats per id.
     */
    private byte[] kind = new byte[64];
    private byte[] tint = new byte[64];
    private boolean[] sideTinted = new boolean[64];
    /** Cover amount of PARTIAL looks (0..1). */
    private float[] coverage = new float[64];
    private float[] top = new float[64 * 3];
    private float[] side = new float[64 * 3];
    /**
     * Next free id, which is also the count of looks in use.
     */
    private int size = 1; // id 0 is air, always zero-initialized

    /** Interns a look, returning its id (the table grows as needed).
     * Side faces are tinted. */
    public synchronized int add(byte kind, byte tint, float coverage, float[] top, float[] side) {
        return add(kind, tint, true, coverage, top, side);
    }

    public synchronized int add(byte kind, byte tint, boolean sideTinted, float coverage,
                                float[] top, float[] side) {
        // Doubles the capacity for every array at once, so they stay parallel: from 64 ids to 128,
        // with top and side growing from 192 to 384 floats.
        if (size == this.kind.length) {
            int n = size * 2;
            this.kind = Arrays.copyOf(this.kind, n);
            this.tint = Arrays.copyOf(this.tint, n);
            this.sideTinted = Arrays.copyOf(this.sideTinted, n);
            this.coverage = Arrays.copyOf(this.coverage, n);
            this.top = Arrays.copyOf(this.top, n * 3);
            this.side = Arrays.copyOf(this.side, n * 3);
        }
        int id = size++;
        this.kind[id] = kind;
        this.tint[id] = tint;
        this.sideTinted[id] = sideTinted;
        this.coverage[id] = coverage;
        // Copies only the first three entries of each color array; an array shorter than three
        // makes arraycopy throw before the id is returned.
        System.arraycopy(top, 0, this.top, id * 3, 3);
        System.arraycopy(side, 0, this.side, id * 3, 3);
        return id;
    }

    public byte kind(int id) { return kind[id]; }
    public byte tint(int id) { return tint[id]; }
    public boolean sideTinted(int id) { return sideTinted[id]; }
    public float coverage(int id) { return coverage[id]; }

    /**
     * The channel is 0, 1 or 2 for r, g, b; for example id 5, channel 1 reads index 16.
     */
    float top(int id, int channel) { return top[id * 3 + channel]; }
    float side(int id, int channel) { return side[id * 3 + channel]; }

    /** Whether a look shadows neighbors: full solid blocks, {@link #GLOW} included. */
    public boolean opaque(int id) {
        // PARTIAL and WATER looks never count as opaque, so they neither cast shadows nor add
        // ambient occlusion.
        byte k = kind[id];
        return k == SOLID || k == GLOW;
    }
}
