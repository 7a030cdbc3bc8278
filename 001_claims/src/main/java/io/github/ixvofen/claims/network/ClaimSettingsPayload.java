/*
 * Sends a claim's settings (welcome and farewell titles and texts, plus two alarm flags) after its
 * id. writeSettings and readSettings are package-private so other payloads can reuse the same
 * layout.
 */
package io.github.ixvofen.claims.network;

import io.github.ixvofen.claims.core.ClaimSettings;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Carries a claim's settings (welcome/farewell/alarm). */
public record ClaimSettingsPayload(UUID claimId, ClaimSettings settings) implements CustomPacketPayload {
    public static final Type<ClaimSettingsPayload> TYPE = Payloads.type("claim_settings");

    public static final StreamCodec<FriendlyByteBuf, ClaimSettingsPayload> CODEC = StreamCodec.ofMember(
            (p, b) -> {
                // The claim id comes first, and the decoder reads it first.
                UUIDUtil.STREAM_CODEC.encode(b, p.claimId);
                writeSettings(b, p.settings);
            },
            b -> new ClaimSettingsPayload(UUIDUtil.STREAM_CODEC.decode(b), readSettings(b)));

    /**
     * Titles are limited to 256 characters and texts to 1024; the reader uses the same limits, and
     * a longer string fails there.
     */
    static void writeSettings(FriendlyByteBuf b, ClaimSettings s) {
        b.writeUtf(s.welcomeTitle(), 256);
        b.writeUtf(s.welcome(), 1024);
        b.writeUtf(s.farewellTitle(), 256);
        b.writeUtf(s.farewell(), 1024);
        b.writeBoolean(s.alarmOwner());
        b.writeBoolean(s.alarmMembers());
    }

    static ClaimSettings readSettings(FriendlyByteBuf b) {
        // Java evaluates constructor arguments left to right, so the reads follow the order
        // writeSettings uses.
        return new ClaimSettings(b.readUtf(256), b.readUtf(1024),
                b.readUtf(256), b.readUtf(1024),
                b.readBoolean(), b.readBoolean());
    }

    @Override
    public Type<ClaimSettingsPayload> type() {
        return TYPE;
    }
}
