/*
 * Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of a player's connection.
 * Title packets are shown to the player as they arrive.
 */
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** A player's connection. */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket t) this.player.show("title", t.text());
        else if (packet instanceof ClientboundSetSubtitleTextPacket s) this.player.show("subtitle", s.text());
    }

    /** A client without the mods has no channels; one with them has every registered payload's. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return this.player.hasClientMod() && NetworkRegistry.isRegistered(type);
    }
}
