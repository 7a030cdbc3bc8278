/*
 * Client-to-server admin request made of an operation, an optional claim id and a short text. The
 * record encodes itself in a fixed order: op, claim id with a presence flag, then text, and read
 * decodes in that same order.
 */
package io.github.ixvofen.claims.network;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Admin action sent from the client to the server. */
public record AdminActionPayload(Op op, Optional<UUID> claimId, String text) implements CustomPacketPayload {
    /**
     * Written and read by ordinal, so reordering constants changes what a given packet means.
     */
    public enum Op { TOGGLE_ADMIN_MODE, TELEPORT, TRANSFER }

    public static final Type<AdminActionPayload> TYPE = Payloads.type("admin_action");

    public static final StreamCodec<FriendlyByteBuf, AdminActionPayload> CODEC = StreamCodec.ofMember(
            (p, b) -> p.write(b), AdminActionPayload::read);

    private void write(FriendlyByteBuf b) {
        b.writeEnum(op);
        // The optional UUID is written with a presence flag, so an empty id costs only that flag.
        b.writeOptional(claimId, (bb, u) -> UUIDUtil.STREAM_CODEC.encode(bb, u));
        // Text is capped at 64 characters on both sides; reading a longer string fails decoding.
        b.writeUtf(text, 64);
    }

    private static AdminActionPayload read(FriendlyByteBuf b) {
        return new AdminActionPayload(b.readEnum(Op.class),
                b.readOptional(bb -> UUIDUtil.STREAM_CODEC.decode(bb)), b.readUtf(64));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
