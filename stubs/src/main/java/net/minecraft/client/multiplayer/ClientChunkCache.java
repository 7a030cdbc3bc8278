/*
 * Stand-in for Minecraft's ClientChunkCache: the chunks the client holds, those within the view
 * distance (12, the game's default) of the view centre, which follows the player's chunk.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jetbrains.annotations.Nullable;

/** The client's loaded chunks. */
public class ClientChunkCache {
    private static final int VIEW_DISTANCE = 12;
    private final ClientLevel level;
    private int centerX;
    private int centerZ;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public void updateViewCenter(int x, int z) {
        this.centerX = x;
        this.centerZ = z;
    }

    /** A loaded chunk, or null for one outside the view distance; the client never loads one itself. */
    public @Nullable LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        return Math.max(Math.abs(x - this.centerX), Math.abs(z - this.centerZ)) <= VIEW_DISTANCE ? this.level.getChunk(x, z) : null;
    }
}
