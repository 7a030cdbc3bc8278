/*
 * Decides whether a player may perform an action inside a claim, choosing by the permission's
 * scope, and lists every player-scoped permission one player effectively holds by running the same
 * test on each.
 */
package io.github.ixvofen.claims.core;

import java.util.EnumSet;
import java.util.UUID;

/**
 * Evaluates an action against a claim, honouring each permission's
 * {@link Permission.Scope scope}.
 * <p>
 * Player-scoped actions resolve in this order:
 * <ol>
 *   <li>{@code player == null} — an unidentified actor is treated as a visitor.</li>
 *   <li>owner — implicit grant of every player permission.</li>
 *   <li>member — granted if the permission is in their set.</li>
 *   <li>visitor — otherwise granted only if it is in the public base set.</li>
 * </ol>
 * Claim-scoped actions (PvP, explosions, fire, mob griefing) ignore the player
 * entirely and are decided by the claim's own flag.
 */
public final class PermissionResolver {
    private PermissionResolver() {}

    public static boolean has(Claim claim, UUID player, Permission permission) {
        // Claim-scoped flags come only from the claim, so even the owner cannot override PvP or
        // explosions.
        if (permission.scope() == Permission.Scope.CLAIM) {
            return claim.flag(permission);
        }
        if (player != null && claim.isOwner(player)) return true;
        if (player != null) {
            ClaimMember member = claim.member(player).orElse(null);
            if (member != null && member.has(permission)) return true;
        }
        // Reached by members too, so a member missing a permission still gets it when the public
        // set includes it.
        return claim.publicPermissions().contains(permission);
    }

    /** All player-scoped permissions {@code player} effectively holds on {@code claim}. */
    public static EnumSet<Permission> effective(Claim claim, UUID player) {
        EnumSet<Permission> result = EnumSet.noneOf(Permission.class);
        // Only player-scoped permissions are tested, so the result never contains the claim-scoped
        // hazards.
        for (Permission p : Permission.playerPermissions()) {
            if (has(claim, player, p)) result.add(p);
        }
        return result;
    }
}
