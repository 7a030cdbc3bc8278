/*
 * Tells the server, with an empty body, to stop sending claims GUI state to the sender.
 */
package io.github.ixvofen.claims.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: stop pushing GUI state to this player.
 */
public record UnsubscribePayload() implements CustomPacketPayload {
    /**
     * The unit codec writes no bytes and decodes every packet to this one shared instance.
     */
    public static final UnsubscribePayload INSTANCE = new UnsubscribePayload();

    public static final Type<UnsubscribePayload> TYPE = Payloads.type("unsubscribe");

    public static final StreamCodec<ByteBuf, UnsubscribePayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
