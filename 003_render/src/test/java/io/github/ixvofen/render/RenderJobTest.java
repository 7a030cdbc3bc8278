/*
 * The render job on a tiny world: a stone floor with a pillar, a glowing block and, top-down, a
 * pond. The oblique tile and the top-down map must light the floor, shadow it behind the pillar,
 * keep the glow bright, leave misses transparent, and the tile's hits must survive encoding.
 */
package io.github.ixvofen.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RenderJobTest {
    static final int N = 16;
    static final int P = 4 * N;
    static final LookTable LOOKS = new LookTable();
    static final float[] GREY = {0.2f, 0.2f, 0.2f};
    static final int STONE = LOOKS.add(LookTable.SOLID, LookTable.TINT_NONE, 1f, GREY, GREY);
    static final int GLOW = LOOKS.add(LookTable.GLOW, LookTable.TINT_NONE, 1f, GREY, GREY);

    /** Floor at y 0 over 16 x 16 columns, a pillar at (4, 8) up to y 4, a glowing block at (10, 1, 8). */
    static final VoxelWorld WORLD = new VoxelWorld() {
        public int minY() { return 0; }
        public int maxY() { return 4; }
        public int look(int x, int y, int z) {
            if (surface(x, z) == UNKNOWN) return 0;
            if (y == 0 || x == 4 && z == 8 && y <= 4) return STONE;
            return x == 10 && z == 8 && y == 1 ? GLOW : 0;
        }
        public int surface(int x, int z) {
            if (x < 0 || z < 0 || x >= N || z >= N) return UNKNOWN;
            return x == 4 && z == 8 ? 4 : x == 10 && z == 8 ? 1 : 0;
        }
        public int tint(int x, int z, byte layer) { return -1; }
    };

    static int brightness(int argb) {
        return (argb >> 16 & 0xFF) + (argb >> 8 & 0xFF) + (argb & 0xFF);
    }

    @Test
    void obliqueTileIsLitShadowedAndPacked() {
        ObliqueRenderer r = new ObliqueRenderer(WORLD, LOOKS, MapStyle.DIORAMA, ObliqueRenderer.DEFAULT_PITCH);
        // Four pixels per unit, so pixel columns 4x to 4x + 3 show world column x.
        ObliqueRenderer.Tile t = r.render(0, 0, N, P, WORLD.maxY());
        int[] argb = t.argb();
        int lit = argb[at(t, 13, 0, 12)];
        assertTrue(brightness(argb[at(t, 6, 0, 7)]) < brightness(lit), "floor behind the pillar is in shadow");
        assertTrue(brightness(argb[at(t, 10, 1, 8)]) > brightness(lit), "glow outshines lit stone");
        // The row above the pillar's top sees the floor far behind it: a depth step, outlined.
        int above = at(t, 4, 4, 8) - P;
        assertEquals(t.hitZ()[above], t.hitZ()[above - P]);
        assertTrue(brightness(argb[above]) < brightness(argb[above - P]), "outline");
        assertEquals(0, argb[(P - 1) * P + 8], "the last row looks past the floor's front edge");

        int zRef = ObliqueTiles.zRef(0, 0, WORLD.minY(), r.sin(), r.cos());
        int[] packed = ObliqueTiles.encode(t, zRef, WORLD.minY());
        for (int i = 0; i < packed.length; i++) {
            if (t.hit()[i]) assertEquals(t.hitZ()[i], ObliqueTiles.decodeZ(packed[i], zRef));
            else assertEquals(0, packed[i]);
        }
    }

    /** The first pixel of column x whose ray hit block (x, y, z). */
    static int at(ObliqueRenderer.Tile t, int x, int y, int z) {
        for (int py = 0; py < P; py++) {
            int i = py * P + 4 * x + 1;
            if (t.hit()[i] && t.hitY()[i] == y && t.hitZ()[i] == z) return i;
        }
        throw new AssertionError("no pixel shows " + x + " " + y + " " + z);
    }

    @Test
    void topDownMapIsLitShadowedOutlinedAndTinted() {
        TopDownScene s = new TopDownScene(N, N);
        for (int z = 0; z < N; z++) {
            for (int x = 0; x < N; x++) {
                if (x + z > 0) s.set(x, z, WORLD.surface(x, z), 0.2f, 0.2f, 0.2f); // (0, 0) unknown
            }
        }
        s.glow[s.index(10, 8)] = true;
        s.setWater(12, 3, 2, 0.02f, 0.05f, 0.4f);
        int k = 2, w = N * k;
        int[] out = TopDownShader.shade(s, MapStyle.DIORAMA, k);
        int lit = out[(12 * k + 1) * w + 13 * k + 1];
        assertEquals(0, out[0], "unknown column is transparent");
        assertTrue(brightness(out[(7 * k + 1) * w + 6 * k + 1]) < brightness(lit), "shadow behind the pillar");
        assertTrue(brightness(out[(8 * k + 1) * w + 10 * k + 1]) > brightness(lit), "glow");
        int water = out[(3 * k + 1) * w + 12 * k + 1];
        assertTrue((water & 0xFF) > (water >> 16 & 0xFF), "water tints blue");
        // South of the pillar only the north edge of the column meets the taller neighbour.
        assertTrue(brightness(out[(9 * k) * w + 4 * k]) < brightness(out[(9 * k + 1) * w + 4 * k]), "outline");
    }
}
