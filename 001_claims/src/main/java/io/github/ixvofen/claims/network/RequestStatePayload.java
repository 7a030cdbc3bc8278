/*
 * Client request carrying a single radius, written and read as a varint.
 */
package io.github.ixvofen.claims.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestStatePayload(int radius) implements CustomPacketPayload {
    public static final Type<RequestStatePayload> TYPE = Payloads.type("request_state");

    /**
     * The radius is the only field, so encoding is one varint each way.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestStatePayload> CODEC = StreamCodec.ofMember(
            (p, b) -> b.writeVarInt(p.radius), b -> new RequestStatePayload(b.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
