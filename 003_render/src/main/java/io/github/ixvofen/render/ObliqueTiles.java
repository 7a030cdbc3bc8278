/*
 * Defines the tile pyramid: level-0 tiles span 128 grid units, and each level up doubles that at
 * the same 512 pixels. encode packs a rendered tile's ray hits into ints whose z is stored
 * relative to a per-tile reference from zRef. downsampleHits builds a parent level from four
 * encoded children by re-basing each sample's z onto the parent's reference.
 */
package io.github.ixvofen.render;

/**
 * The oblique cabinet's pyramid terms: level-0 tiles cover
 * {@value #TILE_UNITS} units, each parent level doubles the units and keeps
 * the same pixel count.
 */
public final class ObliqueTiles {
    public static final int TILE_UNITS = 128;
    public static final int PIXELS = 512;

    private ObliqueTiles() {}

    /** Grid units covered along a tile's axis at one pyramid level. */
    public static double units(int level) {
        // Level 0 gives 128 units and level 3 gives 1024.
        return TILE_UNITS << level;
    }

    /** The z reference for one tile: every hit is stored as
     * {@code zRef + dz} with dz in [0, 65535]. */
    public static int zRef(int tv, int level, int minY, double sin, double cos) {
        // Uses the v = z * sin - y * cos relation at the tile's first row and y = minY, floored
        // and lowered by 1 as a margin.
        return (int) Math.floor((tv * units(level) + minY * cos) / sin) - 1;
    }

    /**
     * Packs one ray hit. 0xFF000000 marks coverage so black terrain survives;
     * bits 8..23 hold (hit z - zRef) and the low byte holds (y - minY) / 2.
     */
    public static int encode(int z, int y, int zRef, int minY) {
        // Clamps to 16 bits for z and halves y so a 512-block range fits a byte; y - minY = 130
        // stores 65, so odd heights lose their last bit.
        int dz = Math.max(0, Math.min(65535, z - zRef));
        int b = Math.max(0, Math.min(255, (y - minY) >> 1));
        // The alpha byte is set even when dz and b are both 0, which is how a hit at the reference
        // still reads as covered.
        return 0xFF000000 | (dz << 8) | b;
    }

    public static int decodeZ(int pixel, int zRef) {
        // Masking after the shift drops the alpha byte, so the sign bit does not leak into dz.
        return zRef + ((pixel >> 8) & 0xFFFF);
    }

    /** Packs a rendered tile; missed pixels stay 0. */
    public static int[] encode(ObliqueRenderer.Tile t, int zRef, int minY) {
        int[] out = new int[t.argb().length];
        for (int i = 0; i < out.length; i++) {
            // Missed pixels keep alpha 0, which downsampleHits uses to skip them.
            if (t.hit()[i]) out[i] = encode(t.hitZ()[i], t.hitY()[i], zRef, minY);
        }
        return out;
    }

    /**
     * Composites a parent field from its four children, taking the top-left
     * sample of each 2x2 block and re-basing its z to the parent's ref.
     */
    public static int[] downsampleHits(int[][] children, int[] childZRefs,
                                       int parentZRef, int size) {
        int[] out = new int[size * size];
        int half = size / 2;
        for (int q = 0; q < 4; q++) {
            int[] child = children[q];
            if (child == null) continue;
            // Quadrant bit 0 selects the right half and bit 1 the bottom half, so q runs top-left,
            // top-right, bottom-left, bottom-right.
            int ox = (q & 1) * half;
            int oy = (q >> 1) * half;
            for (int y = 0; y < half; y++) {
                for (int x = 0; x < half; x++) {
                    // Children are the same size as the parent; each parent pixel takes the child
                    // sample at row 2y, column 2x, with no averaging.
                    int p = child[2 * y * size + 2 * x];
                    // An unsigned shift reads the alpha byte; 0 means the child missed there.
                    if (p >>> 24 == 0) continue;
                    int z = decodeZ(p, childZRefs[q]);
                    int dz = Math.max(0, Math.min(65535, z - parentZRef));
                    // Keeps the child's y byte, re-clamps the re-based z, and restores the
                    // coverage alpha.
                    out[(oy + y) * size + ox + x] =
                            0xFF000000 | (dz << 8) | (p & 0xFF);
                }
            }
        }
        return out;
    }
}
