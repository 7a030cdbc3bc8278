/*
 * Stand-in for Minecraft's ChunkPos: the column of 16 by 16 blocks a block lies in.
 */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A chunk's coordinates: a block's x and z shifted right by 4. */
public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public long toLong() {
        return asLong(this.x, this.z);
    }

    /** Packs x into the low 32 bits and z into the high 32. */
    public static long asLong(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }

    public static long asLong(BlockPos pos) {
        return asLong(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
