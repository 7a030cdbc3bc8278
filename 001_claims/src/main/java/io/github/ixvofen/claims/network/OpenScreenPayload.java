/*
 * Data-free server-to-client signal; its unit codec writes no bytes and always decodes to the
 * shared INSTANCE.
 */
package io.github.ixvofen.claims.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenScreenPayload() implements CustomPacketPayload {
    public static final OpenScreenPayload INSTANCE = new OpenScreenPayload();

    public static final Type<OpenScreenPayload> TYPE = Payloads.type("open_screen");

    /**
     * Every received packet is decoded to this same instance.
     */
    public static final StreamCodec<ByteBuf, OpenScreenPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
