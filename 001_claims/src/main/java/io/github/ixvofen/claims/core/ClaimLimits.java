/*
 * Carries the server's claim rules as an immutable value and works out the quotas for one player
 * from them. Each max*For method passes the configured number, together with the matching
 * PlayerLimits.Key, to the PerPlayer hook. The number the hook returns is the one enforced. The
 * two boolean and distance rules bypass the hook.
 */
package io.github.ixvofen.claims.core;

import java.util.UUID;

/**
 * The configurable rules a claim must obey, resolved from the server config.
 */
public record ClaimLimits(int maxChunksPerPlayer, int maxClaimsPerPlayer,
                          boolean requireContiguous, int minSpawnDistance,
                          int maxMembersPerClaim, PerPlayer perPlayer) {

    /**
     * Resolves the effective quotas that apply to one specific player.
     */
    @FunctionalInterface
    public interface PerPlayer {

        /**
         * @param player      the player the quota applies to
         * @param key         which quota is being asked for
         * @param serverValue the value from the server config
         * @return the number actually enforced
         */
        int get(UUID player, PlayerLimits.Key key, int serverValue);

        /**
         * Ignores both the player and the key, and returns the server value unchanged.
         */
        PerPlayer NONE = (player, key, serverValue) -> serverValue;
    }

    /** Default limits. */
    public static final ClaimLimits DEFAULT = new ClaimLimits(100, 10, true, 0, 32);

    /** Shorthand without a per-player override. */
    public ClaimLimits(int maxChunksPerPlayer, int maxClaimsPerPlayer,
                       boolean requireContiguous, int minSpawnDistance,
                       int maxMembersPerClaim) {
        this(maxChunksPerPlayer, maxClaimsPerPlayer, requireContiguous,
                minSpawnDistance, maxMembersPerClaim, PerPlayer.NONE);
    }

    public int maxChunksFor(UUID owner) {
        // Example: with maxChunksPerPlayer 100 and PerPlayer.NONE this returns 100 for every
        // owner. A different hook may return another number for one particular owner.
        return perPlayer.get(owner, PlayerLimits.Key.CHUNKS, maxChunksPerPlayer);
    }

    public int maxClaimsFor(UUID owner) {
        return perPlayer.get(owner, PlayerLimits.Key.CLAIMS, maxClaimsPerPlayer);
    }

    public int maxMembersFor(UUID owner) {
        // The member quota is looked up by the owner's id, with maxMembersPerClaim as the server
        // value.
        return perPlayer.get(owner, PlayerLimits.Key.MEMBERS, maxMembersPerClaim);
    }
}
