/*
 * ObliqueTiles' packing: encode and decodeZ keep z within a tile's 16-bit range, and
 * downsampleHits re-bases z onto the parent's reference and leaves misses empty.
 */
package io.github.ixvofen.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ObliqueTilesTest {
    @Test
    void encodeAndDecodeZKeepZWithinATile() {
        // A negative reference and a dz with its top bit set: the alpha byte must not leak in.
        int zRef = -300;
        for (int dz : new int[] {0, 1, 40000, 65535}) {
            assertEquals(zRef + dz, ObliqueTiles.decodeZ(ObliqueTiles.encode(zRef + dz, 0, zRef, 0), zRef));
        }
        // Out of range z clamps to the tile's ends.
        assertEquals(zRef, ObliqueTiles.decodeZ(ObliqueTiles.encode(zRef - 5, 0, zRef, 0), zRef));
        assertEquals(zRef + 65535, ObliqueTiles.decodeZ(ObliqueTiles.encode(zRef + 70000, 0, zRef, 0), zRef));
        // A hit at the reference and minY is still covered; y is stored halved.
        assertEquals(0xFF000000, ObliqueTiles.encode(zRef, -64, zRef, -64));
        assertEquals(65, ObliqueTiles.encode(zRef, 67, zRef, -64) & 0xFF);
    }

    @Test
    void downsampleHitsRebasesZAndSkipsMisses() {
        int size = 4;
        int[] refs = {100, 200, 300, 400};
        int[][] children = new int[4][];
        for (int q = 0; q < 3; q++) { // the fourth child is absent
            children[q] = new int[size * size];
            children[q][0] = ObliqueTiles.encode(1000 + q, 10, refs[q], 0);
            children[q][2 * size + 2] = ObliqueTiles.encode(2000 + q, 20, refs[q], 0);
        }
        int[] parent = ObliqueTiles.downsampleHits(children, refs, 50, size);

        assertEquals(1000, ObliqueTiles.decodeZ(parent[0], 50));
        assertEquals(2001, ObliqueTiles.decodeZ(parent[size + 3], 50));
        assertEquals(2002, ObliqueTiles.decodeZ(parent[3 * size + 1], 50));
        assertEquals(10, parent[size + 3] & 0xFF);
        int covered = 0;
        for (int p : parent) if (p != 0) covered++;
        assertEquals(6, covered, "misses and the absent child stay 0");
    }
}
