/*
 * Stand-in for Minecraft's ClientPacketListener: the local client's end of its connection.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The client's connection to the server. */
public class ClientPacketListener {
    /** The server runs the same mods as the local client, so it has every registered payload's channel. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return NetworkRegistry.isRegistered(type);
    }
}
