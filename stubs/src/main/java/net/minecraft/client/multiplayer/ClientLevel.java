/*
 * Stand-in for Minecraft's ClientLevel: the local player's level as the client sees it. Client and
 * server share one process here, so the client reads the server level's blocks, but only through
 * the chunks its chunk cache has loaded around the player.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/** The client's copy of a level. */
public class ClientLevel extends Level {
    private final Level server;
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    /** @param server the server's level of the same dimension, whose blocks the client sees */
    public ClientLevel(Level server) {
        super(server.dimension());
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    /** The server's chunk: what the client was sent of it is all of it. */
    @Override
    public LevelChunk getChunk(int x, int z) {
        return this.server.getChunk(x, z);
    }

    public ClientChunkCache getChunkSource() {
        return this.chunkSource;
    }
}
