/*
 * Carries the whole claims GUI state from server to client in a single packet and defines its wire
 * format by hand. write and read walk the fields in exactly the same order, nested records
 * included, so adding, removing or reordering a field means changing both methods together. Claim
 * settings reuse ClaimSettingsPayload's encoder and decoder. The optional feedback travels behind
 * a boolean presence flag.
 */
package io.github.ixvofen.claims.network;

import io.github.ixvofen.claims.core.ClaimSettings;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.Nullable;

/**
 * Server → client: the full GUI state for one player.
 *
 * <ul>
 *   <li>{@code gridClaims} — the claims in the requested grid (id, name, owner name) with
 *       their relation to the player ({@link #OWN}, {@link #MEMBER}, {@link #OTHER},
 *       {@link #ADMIN_EDITABLE}).</li>
 *   <li>{@code cells} — the grid cells as a varint array.</li>
 *   <li>{@code manageable} — full detail of every claim the player can edit.</li>
 *   <li>{@code usedChunks/maxChunks/usedClaims/maxClaims} — budgets for the header.</li>
 *   <li>{@code onlinePlayers} — names of the players online.</li>
 *   <li>{@code feedback} — the result of the action this payload answers, if any.</li>
 * </ul>
 */
public record StatePayload(
        String dimension,
        int centerX,
        int centerZ,
        int radius,
        List<GridClaim> gridClaims,
        int[] cells,
        List<ClaimDetail> manageable,
        int usedChunks,
        int maxChunks,
        int usedClaims,
        int maxClaims,
        boolean admin,
        boolean bypass,
        List<String> onlinePlayers,
        @Nullable Feedback feedback
) implements CustomPacketPayload {
    /**
     * Routing id for this packet; type() returns it so the network layer can match incoming data
     * to CODEC.
     */
    public static final Type<StatePayload> TYPE = Payloads.type("state");

    /**
     * ofMember pairs the instance write method with the static read factory.
     */
    public static final StreamCodec<FriendlyByteBuf, StatePayload> CODEC = StreamCodec.ofMember(
            StatePayload::write,
            StatePayload::read);

    /**
     * These codes travel as the raw relation byte of each GridClaim, so their numeric values are
     * part of the wire format and must match on both sides.
     */
    public static final byte OWN = 0;
    public static final byte MEMBER = 1;
    public static final byte OTHER = 2;
    /** A claim you may edit but that isn't yours or one you belong to (admin only). */
    public static final byte ADMIN_EDITABLE = 3;

    public record GridClaim(UUID id, String name, String ownerName, byte relation) {
    }

    /**
     * mask is sent as a varint, for members and for the claim's public mask alike.
     */
    public record Member(UUID id, String name, int mask) {
    }

    /** Full detail of an editable claim. */
    public record ClaimDetail(
            UUID id,
            String name,
            UUID ownerId,
            String ownerName,
            String dimension,
            int chunkCount,
            int publicMask,
            List<Member> members,
            ClaimSettings settings
    ) {
    }

    /**
     * args are preformatted strings, such as a chunk count or a player name, that fill the
     * placeholders of the translation key.
     */
    public record Feedback(boolean success, String key, List<String> args) {
    }

    private void write(FriendlyByteBuf buf) {
        // The centre and radius are varints: small positive values take one byte, and negative
        // centres take five.
        buf.writeUtf(dimension);
        buf.writeVarInt(centerX);
        buf.writeVarInt(centerZ);
        buf.writeVarInt(radius);
        // Each entry is written as a UUID, name, owner name and one relation byte, after a count
        // prefix.
        buf.writeCollection(gridClaims, (b, c) -> {
            UUIDUtil.STREAM_CODEC.encode(b, c.id());
            b.writeUtf(c.name());
            b.writeUtf(c.ownerName());
            b.writeByte(c.relation());
        });
        // The cell array is length-prefixed, and read enforces an upper bound on that length.
        buf.writeVarIntArray(cells);
        buf.writeCollection(manageable, (b, c) -> {
            UUIDUtil.STREAM_CODEC.encode(b, c.id());
            b.writeUtf(c.name());
            UUIDUtil.STREAM_CODEC.encode(b, c.ownerId());
            b.writeUtf(c.ownerName());
            b.writeUtf(c.dimension());
            b.writeVarInt(c.chunkCount());
            b.writeVarInt(c.publicMask());
            b.writeCollection(c.members(), (b2, m) -> {
                UUIDUtil.STREAM_CODEC.encode(b2, m.id());
                b2.writeUtf(m.name());
                b2.writeVarInt(m.mask());
            });
            ClaimSettingsPayload.writeSettings(b, c.settings());
        });
        buf.writeVarInt(usedChunks);
        buf.writeVarInt(maxChunks);
        buf.writeVarInt(usedClaims);
        buf.writeVarInt(maxClaims);
        buf.writeBoolean(admin);
        buf.writeBoolean(bypass);
        buf.writeCollection(onlinePlayers, (b, s) -> b.writeUtf(s));
        // The record allows a null feedback, so a flag is written first and the body follows only
        // when the flag is true.
        buf.writeBoolean(feedback != null);
        if (feedback != null) {
            buf.writeBoolean(feedback.success());
            buf.writeUtf(feedback.key());
            buf.writeCollection(feedback.args(), (b, s) -> b.writeUtf(s));
        }
    }

    private static StatePayload read(FriendlyByteBuf buf) {
        String dimension = buf.readUtf();
        int cx = buf.readVarInt();
        int cz = buf.readVarInt();
        int radius = buf.readVarInt();
        List<GridClaim> grid = buf.readList(b -> new GridClaim(
                UUIDUtil.STREAM_CODEC.decode(b), b.readUtf(), b.readUtf(), b.readByte()));
        // Upper bound on the length of the cell array.
        int[] cells = buf.readVarIntArray(67081);
        // Constructor arguments are evaluated left to right, which reproduces write's field order,
        // including the nested member list and the settings.
        List<ClaimDetail> manageable = buf.readList(b -> new ClaimDetail(
                UUIDUtil.STREAM_CODEC.decode(b), b.readUtf(),
                UUIDUtil.STREAM_CODEC.decode(b), b.readUtf(), b.readUtf(),
                b.readVarInt(), b.readVarInt(),
                b.readList(b2 -> new Member(
                        UUIDUtil.STREAM_CODEC.decode(b2), b2.readUtf(), b2.readVarInt())),
                ClaimSettingsPayload.readSettings(b)));
        int usedChunks = buf.readVarInt();
        int maxChunks = buf.readVarInt();
        int usedClaims = buf.readVarInt();
        int maxClaims = buf.readVarInt();
        boolean admin = buf.readBoolean();
        boolean bypass = buf.readBoolean();
        List<String> online = buf.readList(b -> b.readUtf());
        Feedback feedback = null;
        // The three feedback fields are read in argument order, which matches the order write used
        // for them.
        if (buf.readBoolean()) {
            feedback = new Feedback(buf.readBoolean(), buf.readUtf(),
                    buf.readList(b -> b.readUtf()));
        }
        return new StatePayload(dimension, cx, cz, radius, grid, cells, manageable,
                usedChunks, maxChunks, usedClaims, maxClaims, admin, bypass, online, feedback);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
