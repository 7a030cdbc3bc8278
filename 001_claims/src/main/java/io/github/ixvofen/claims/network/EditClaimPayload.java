/*
 * Client request to rename or delete a claim, change members, or set public permissions. Every
 * packet carries all fields (op, claim id, optional player, text, mask), and each operation uses
 * the fields it needs; encoding and decoding follow the same field order.
 */
package io.github.ixvofen.claims.network;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Claim and member management actions. */
public record EditClaimPayload(Op op, UUID claimId, Optional<UUID> player, String text, int mask)
        implements CustomPacketPayload {
    /**
     * Sent by ordinal, so the order of these constants is part of the wire format.
     */
    public enum Op {
        RENAME,
        DELETE,
        ADD_MEMBER,
        SET_MEMBER,
        REMOVE_MEMBER,
        SET_PUBLIC
    }

    /**
     * Limits the text field both when writing and when reading.
     */
    public static final int MAX_TEXT = 64;

    public static final Type<EditClaimPayload> TYPE = Payloads.type("edit_claim");

    public static final StreamCodec<FriendlyByteBuf, EditClaimPayload> CODEC = StreamCodec.ofMember(
            (p, b) -> p.write(b), EditClaimPayload::read);

    private void write(FriendlyByteBuf b) {
        b.writeEnum(op);
        UUIDUtil.STREAM_CODEC.encode(b, claimId);
        b.writeOptional(player, (bb, u) -> UUIDUtil.STREAM_CODEC.encode(bb, u));
        b.writeUtf(text, MAX_TEXT);
        // The mask is a varint, so small values take one byte and negative values take five.
        b.writeVarInt(mask);
    }

    private static EditClaimPayload read(FriendlyByteBuf b) {
        // Arguments are evaluated left to right, which matches the write order.
        return new EditClaimPayload(b.readEnum(Op.class), UUIDUtil.STREAM_CODEC.decode(b),
                b.readOptional(bb -> UUIDUtil.STREAM_CODEC.decode(bb)), b.readUtf(MAX_TEXT), b.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
