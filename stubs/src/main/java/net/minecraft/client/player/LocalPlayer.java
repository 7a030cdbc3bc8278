/*
 * Stand-in for Minecraft's LocalPlayer: the player of the local client, in the client's level.
 */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** The local client's player; Minecraft keeps it where the server has the same player. */
public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
    }

    /** Shows a message on this client; the host prints it as it prints everything a player sees. */
    public void displayClientMessage(Component message, boolean actionBar) {
        this.serverPlayer.displayClientMessage(message, actionBar);
    }
}
