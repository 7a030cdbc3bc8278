/*
 * Stand-in for Minecraft's ServerLevel: one dimension of the running server, with its saved data.
 */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A server-side level. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    /** The world's data folder; created on first use and read from disk as each name is asked for. */
    public DimensionDataStorage getDataStorage() {
        if (this.dataStorage == null) {
            this.dataStorage = new DimensionDataStorage(this.server.worldDir().resolve("data"), HolderLookup.Provider.EMPTY);
        }
        return this.dataStorage;
    }

    /** World spawn, the same in every dimension here: (0, 64, 0). */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, 64, 0);
    }
}
