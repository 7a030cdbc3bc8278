/*
 * Stand-in for NeoForge's PacketDistributor: sends payloads over the in-process connection that
 * NetworkRegistry keeps.
 */
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads; they are handled on the other side's next tick. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the local client to the server. */
    public static void sendToServer(CustomPacketPayload payload) {
        NetworkRegistry.sendToServer(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.sendToPlayer(player, payload);
    }
}
