/*
 * Stand-in for Minecraft's ChunkStatus: how far a chunk has been generated.
 */
package net.minecraft.world.level.chunk.status;

/** A generation stage; chunks here are always complete. */
public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {}
}
