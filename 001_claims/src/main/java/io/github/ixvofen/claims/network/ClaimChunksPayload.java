/*
 * Client-to-server request to claim or unclaim a list of chunks, optionally for a target player.
 * Chunks travel as a varint count followed by one long per chunk key, and the reader checks the
 * count against MAX_CHUNKS before allocating the list.
 */
package io.github.ixvofen.claims.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ClaimChunksPayload(boolean claim, Optional<UUID> target, List<Long> chunks) implements CustomPacketPayload {
    /**
     * A 129 by 129 square of chunks, 16,641 in total, is the most one packet may carry.
     */
    public static final int MAX_CHUNKS = 129 * 129;

    public static final Type<ClaimChunksPayload> TYPE = Payloads.type("claim_chunks");

    public static final StreamCodec<FriendlyByteBuf, ClaimChunksPayload> CODEC = StreamCodec.ofMember(
            (p, b) -> p.write(b), ClaimChunksPayload::read);

    private void write(FriendlyByteBuf b) {
        b.writeBoolean(claim);
        b.writeOptional(target, (bb, u) -> UUIDUtil.STREAM_CODEC.encode(bb, u));
        // The count comes first, so read knows how many longs follow.
        b.writeVarInt(chunks.size());
        for (long c : chunks)
            b.writeLong(c);
    }

    private static ClaimChunksPayload read(FriendlyByteBuf b) {
        boolean claim = b.readBoolean();
        Optional<UUID> target = b.readOptional(bb -> UUIDUtil.STREAM_CODEC.decode(bb));
        int n = b.readVarInt();
        // Reject negative or oversized counts before allocating.
        if (n < 0 || n > MAX_CHUNKS)
            throw new IllegalArgumentException("Too many chunks: " + n);
        // Presized from the checked count, so a bad count can never trigger a huge allocation.
        List<Long> chunks = new ArrayList<>(n);
        for (int i = 0; i < n; i++)
            chunks.add(b.readLong());
        return new ClaimChunksPayload(claim, target, chunks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
