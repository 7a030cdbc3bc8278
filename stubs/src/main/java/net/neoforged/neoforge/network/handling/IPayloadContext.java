/*
 * Stand-in for NeoForge's IPayloadContext: what a payload handler learns about the packet it handles.
 */
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Context of a received payload. */
public interface IPayloadContext {
    /** On the server the sending ServerPlayer; on the client the local player. */
    Player player();
}
