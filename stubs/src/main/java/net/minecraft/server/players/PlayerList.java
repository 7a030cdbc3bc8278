/*
 * Stand-in for Minecraft's PlayerList: the players online, in join order.
 */
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Online players. */
public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return this.players;
    }

    public void add(ServerPlayer player) {
        this.players.add(player);
    }

    /**
     * Only drops the player from the list, unlike the game's, which also saves them.
     */
    public void remove(ServerPlayer player) {
        this.players.remove(player);
    }

    /** Case-insensitive, as the game's. */
    public @Nullable ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : this.players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : this.players) if (p.getUUID().equals(id)) return p;
        return null;
    }
}
