/*
 * Runs on the server for each inbound claim packet. Every handler looks up the running
 * ClaimsService and the sending ServerPlayer, returns silently if either is missing, and hands the
 * change to the service's ClaimStore under the player's Actor. It then answers through
 * service.sendState with a StatePayload.Feedback holding a translation key and its string
 * arguments. Chunk batches are clamped to the configured GUI radius before the store sees them,
 * and member and transfer requests resolve typed names to profiles first. Admin actions run only
 * after isAdmin passes, and the shared feedback helper turns a failed ClaimResult into its error
 * key plus a changed count.
 */
package io.github.ixvofen.claims.network;

import com.mojang.authlib.GameProfile;

import io.github.ixvofen.claims.config.ClaimsConfig;
import io.github.ixvofen.claims.core.Claim;
import io.github.ixvofen.claims.core.ClaimMember;
import io.github.ixvofen.claims.core.ClaimResult;
import io.github.ixvofen.claims.core.ClaimStore;
import io.github.ixvofen.claims.core.Permission;
import io.github.ixvofen.claims.server.ClaimsService;
import io.github.ixvofen.claimsapi.ChunkCoord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handling of the inbound claim packets. Each handler does nothing when the
 * claims service isn't running or the sender isn't a server player.
 */
final class ServerPayloads {
    private ServerPayloads() {
    }

    /**
     * Gives null rather than throwing when the packet's player isn't a ServerPlayer, so each
     * handler can bail out with one null check.
     */
    private static ServerPlayer player(IPayloadContext ctx) {
        return ctx.player() instanceof ServerPlayer sp ? sp : null;
    }

    /**
     * Registers the sender for state pushes, passing the client's radius through as sent with no
     * clamping here.
     */
    static void requestState(RequestStatePayload payload, IPayloadContext ctx) {
        ClaimsService service = ClaimsService.get();
        ServerPlayer player = player(ctx);
        if (service != null && player != null) {
            service.subscribe(player, payload.radius());
        }
    }

    /**
     * Counterpart of requestState: the sender stops receiving pushed state.
     */
    static void unsubscribe(UnsubscribePayload payload, IPayloadContext ctx) {
        ClaimsService service = ClaimsService.get();
        ServerPlayer player = player(ctx);
        if (service != null && player != null) {
            service.unsubscribe(player);
        }
    }

    /**
     * Claims or releases a batch, depending on payload.claim(). The store reports how many chunks
     * changed and the first error it met, so a partly applied batch is reported as that error
     * together with the changed count.
     */
    static void claimChunks(ClaimChunksPayload payload, IPayloadContext ctx) {
        ClaimsService service = ClaimsService.get();
        ServerPlayer player = player(ctx);
        if (service == null || player == null) {
            return;
        }
        // Clamp the selection server-side: only chunks within the GUI radius of the
        // player are kept.
        int maxRadius = ClaimsConfig.SERVER.guiMaxRadius.get();
        ChunkPos here = player.chunkPosition();
        List<Long> chunks = new ArrayList<>();
        for (long c : payload.chunks()) {
            // The window is a square in chunk coordinates, not a circle. With maxRadius 8 and the
            // player in chunk (10, -4), chunk (18, -12) is kept and chunk (19, -4) is dropped.
            // Out-of-range chunks are discarded silently as long as at least one chunk survives.
            if (Math.abs(ChunkCoord.unpackX(c) - here.x) <= maxRadius
                    && Math.abs(ChunkCoord.unpackZ(c) - here.z) <= maxRadius) {
                chunks.add(c);
            }
        }
        // Only when every requested chunk is out of range does the player get too_far, with the
        // radius as its argument.
        if (chunks.isEmpty()) {
            service.sendState(player, new StatePayload.Feedback(false,
                    "dioaddons_claims.error.too_far", List.of(String.valueOf(maxRadius))));
            return;
        }

        ServerLevel level = player.serverLevel();
        String dim = ClaimsService.dimensionId(level);
        ClaimStore store = service.store();
        ClaimStore.Actor actor = service.actor(player);
        // Claiming may name a target claim, passed as null when absent, and is checked against the
        // current limits and the level's spawn chunk. Releasing needs only the limits.
        ClaimStore.BatchOutcome outcome = payload.claim()
                ? store.claimChunks(actor, dim, chunks, payload.target().orElse(null),
                        ClaimsService.currentLimits(), service.spawnChunk(level))
                : store.unclaimChunks(actor, dim, chunks, ClaimsService.currentLimits());
        StatePayload.Feedback fb;
        // Success is judged only by the absence of an error, so a batch that changed 0 chunks
        // still gets the claimed/released message with "0".
        if (outcome.firstError().ok()) {
            fb = new StatePayload.Feedback(true,
                    payload.claim() ? "dioaddons_claims.gui.claimed" : "dioaddons_claims.gui.released",
                    List.of(String.valueOf(outcome.changed())));
        } else {
            fb = feedback(outcome.firstError(), outcome.changed());
        }
        service.sendState(player, fb);
    }

    /**
     * Applies one edit chosen by payload.op(). Each branch yields the ClaimResult to report, or
     * null when nothing more should be sent.
     */
    static void editClaim(EditClaimPayload payload, IPayloadContext ctx) {
        ClaimsService service = ClaimsService.get();
        ServerPlayer player = player(ctx);
        if (service == null || player == null) {
            return;
        }
        ClaimStore store = service.store();
        ClaimStore.Actor actor = service.actor(player);
        // The mask is decoded for every op, though only the member and public-permission ops pass
        // it on.
        EnumSet<Permission> perms = Permission.fromMask(payload.mask());
        ClaimResult result = switch (payload.op()) {
            case RENAME -> store.rename(actor, payload.claimId(), payload.text()).result();
            case DELETE -> store.delete(actor, payload.claimId()).result();
            case ADD_MEMBER -> {
                // The name is trimmed before the lookup and echoed back trimmed in the not-found
                // message.
                Optional<GameProfile> profile = service.findProfile(payload.text().trim());
                if (profile.isEmpty()) {
                    service.sendState(player, new StatePayload.Feedback(false,
                            "dioaddons_claims.error.player_not_found", List.of(payload.text().trim())));
                    // Null because player_not_found has already been sent; also reporting a result
                    // would push a second state.
                    yield null;
                }
                yield store.setMember(actor, payload.claimId(), profile.get().getId(),
                        profile.get().getName(), perms, ClaimsService.currentLimits()).result();
            }
            case SET_MEMBER -> {
                // A request without a player id is dropped with no feedback at all.
                if (payload.player().isEmpty()) {
                    yield null;
                }
                // Only an existing member can be updated; its stored id and name are reused.
                Claim claim = store.claim(payload.claimId()).orElse(null);
                ClaimMember member = claim == null ? null
                        : claim.member(payload.player().get()).orElse(null);
                if (member == null) {
                    // Decided here without calling the store, so a missing claim and a missing
                    // member get distinct error keys.
                    yield claim == null ? ClaimResult.CLAIM_NOT_FOUND : ClaimResult.MEMBER_NOT_FOUND;
                }
                yield store.setMember(actor, payload.claimId(), member.id(), member.name(),
                        perms, ClaimsService.currentLimits()).result();
            }
            case REMOVE_MEMBER -> {
                if (payload.player().isEmpty()) {
                    yield null;
                }
                yield store.removeMember(actor, payload.claimId(), payload.player().get()).result();
            }
            case SET_PUBLIC -> store.setPublicPermissions(actor, payload.claimId(), perms).result();
            // Any op not listed above is answered as CLAIM_NOT_FOUND.
            default -> ClaimResult.CLAIM_NOT_FOUND;
        };
        if (result == null) {
            return; // incomplete request, or already answered above
        }
        // Edits carry no chunk count, so a failure's argument is always "0".
        service.sendState(player, result.ok()
                ? new StatePayload.Feedback(true, "dioaddons_claims.gui.saved", List.of())
                : feedback(result, 0));
    }

    /**
     * Replaces a claim's settings in one store call and reports saved or the store's error.
     */
    static void claimSettings(ClaimSettingsPayload payload, IPayloadContext ctx) {
        ClaimsService service = ClaimsService.get();
        ServerPlayer player = player(ctx);
        if (service == null || player == null) {
            return;
        }
        ClaimResult result = service.store()
                .setSettings(service.actor(player), payload.claimId(), payload.settings()).result();
        service.sendState(player, result.ok()
                ? new StatePayload.Feedback(true, "dioaddons_claims.gui.saved", List.of())
                : feedback(result, 0));
    }

    /**
     * A non-admin gets not_admin and nothing else runs, so this check has to stay ahead of the
     * switch.
     */
    static void adminAction(AdminActionPayload payload, IPayloadContext ctx) {
        ClaimsService service = ClaimsService.get();
        ServerPlayer player = player(ctx);
        if (service == null || player == null) {
            return;
        }
        if (!service.isAdmin(player)) {
            service.sendState(player, new StatePayload.Feedback(false,
                    "dioaddons_claims.error.not_admin", List.of()));
            return;
        }
        switch (payload.op()) {
            case TOGGLE_ADMIN_MODE -> {
                boolean on = service.toggleBypass(player);
                service.sendState(player, new StatePayload.Feedback(true,
                        on ? "dioaddons_claims.admin.bypass_on" : "dioaddons_claims.admin.bypass_off",
                        List.of()));
            }
            case TELEPORT -> {
                // An absent or unknown claim id, an unparsable dimension string and a dimension
                // with no loaded level all end in CLAIM_NOT_FOUND below.
                Claim claim = payload.claimId()
                        .flatMap(id -> service.store().claim(id)).orElse(null);
                ResourceLocation dimId = claim == null ? null
                        : ResourceLocation.tryParse(claim.dimension());
                ServerLevel level = dimId == null ? null
                        : service.server().getLevel(ResourceKey.create(
                                Registries.DIMENSION, dimId));
                // The empty check also meets centralChunk's need for at least one chunk.
                if (claim == null || level == null || claim.chunks().isEmpty()) {
                    service.sendState(player, feedback(ClaimResult.CLAIM_NOT_FOUND, 0));
                    return;
                }
                // Centre of the land = centre of mass of its chunks, not a bounding-box
                // midpoint: an irregular claim's bounding box can be mostly empty space.
                // The nearest owned chunk to the mass centre always belongs to the claim.
                long chunk = centralChunk(claim.chunks());
                // Chunk x times 16 is the chunk's west edge in blocks, and +8 is its middle. Chunk
                // -3 gives -48 + 8 = -40, and the +0.5 at the teleport places the player in the
                // centre of block -40.
                int x = ChunkCoord.unpackX(chunk) * 16 + 8;
                int z = ChunkCoord.unpackZ(chunk) * 16 + 8;
                // The heightmap ignores leaves, so the player lands on the ground or on solid
                // blocks rather than on top of a tree canopy.
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // A height at or below the minimum build height means the column has no surface to
                // stand on, so the shared spawn Y is used instead.
                if (y <= level.getMinBuildHeight()) {
                    y = level.getSharedSpawnPos().getY();
                }
                // Keeps the player's current facing; only the position and level change.
                player.teleportTo(level, x + 0.5, y, z + 0.5,
                        player.getYRot(), player.getXRot());
                service.sendState(player, new StatePayload.Feedback(true,
                        "dioaddons_claims.admin.teleported", List.of(claim.name(), claim.ownerName())));
            }
            case TRANSFER -> {
                Claim claim = payload.claimId()
                        .flatMap(id -> service.store().claim(id)).orElse(null);
                // The name is resolved before the claim is checked, so an unknown player is
                // reported even when the claim id is also bad.
                Optional<GameProfile> profile = service.findProfile(payload.text().trim());
                if (profile.isEmpty()) {
                    service.sendState(player, new StatePayload.Feedback(false,
                            "dioaddons_claims.error.player_not_found", List.of(payload.text().trim())));
                    return;
                }
                // Ownership changes through the store under the admin's actor, using the resolved
                // profile's id and name.
                ClaimResult r = claim == null ? ClaimResult.CLAIM_NOT_FOUND
                        : service.store().transfer(service.actor(player), claim.id(),
                        profile.get().getId(), profile.get().getName()).result();
                service.sendState(player, r.ok()
                        ? new StatePayload.Feedback(true, "dioaddons_claims.admin.transferred",
                                List.of(claim.name(), profile.get().getName()))
                        : feedback(r, 0));
            }
        }
    }

    /**
     * The chunk of {@code chunks} nearest their centre of mass: two passes over the
     * set, and always one of the given chunks however irregular the shape.
     */
    static long centralChunk(Collection<Long> chunks) {
        double cx = 0, cz = 0;
        for (long c : chunks) {
            cx += ChunkCoord.unpackX(c);
            cz += ChunkCoord.unpackZ(c);
        }
        // Precondition: chunks is non-empty. With no chunks the divisions give NaN and
        // iterator().next() throws.
        cx /= chunks.size();
        cz /= chunks.size();
        long best = chunks.iterator().next();
        double bestD = Double.MAX_VALUE;
        // For the L-shape (0,0), (0,1), (0,2), (1,0), (2,0) the mean is (0.6, 0.6). Both (0,1) and
        // (1,0) lie at squared distance 0.52, closer than (0,0) at 0.72.
        for (long c : chunks) {
            double d = Math.pow(ChunkCoord.unpackX(c) - cx, 2)
                    + Math.pow(ChunkCoord.unpackZ(c) - cz, 2);
            // Strict comparison keeps the first of tied chunks, so which of (0,1) and (1,0) wins
            // depends on the collection's iteration order.
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    /**
     * Always reports a failure with changed as its only argument. For example, a batch that
     * claimed 3 chunks before hitting an error reports that error's key with "3".
     */
    static StatePayload.Feedback feedback(ClaimResult result, int changed) {
        return new StatePayload.Feedback(false, result.translationKey(),
                List.of(String.valueOf(changed)));
    }
}
