/*
 * Round-trips an x,z chunk pair through one long; toLong and fromLong delegate to the static pack
 * and unpack helpers.
 */
package io.github.ixvofen.claimsapi;

/**
 * Chunk coordinate that can be packed into a single {@code long}.
 * Bit layout (low → high): [x:32][z:32].
 */
public record ChunkCoord(int x, int z) {

    public long toLong() {
        return pack(x, z);
    }

    public static long pack(int x, int z) {
        // Masking x first stops a negative x, such as -1, from sign-extending into the z half.
        return ((long) x & 0xFFFFFFFFL) | (((long) z & 0xFFFFFFFFL) << 32);
    }

    public static ChunkCoord fromLong(long packed) {
        return new ChunkCoord(unpackX(packed), unpackZ(packed));
    }

    public static int unpackX(long packed) {
        return (int) (packed & 0xFFFFFFFFL);
    }

    public static int unpackZ(long packed) {
        return (int) ((packed >>> 32) & 0xFFFFFFFFL);
    }
}
