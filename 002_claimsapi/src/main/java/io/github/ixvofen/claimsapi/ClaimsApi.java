/*
 * Contract through which other mods look up claims by position, by dimension or all at once, and
 * register ClaimChangeListener callbacks; implementations are published through ClaimsApiProvider.
 */
package io.github.ixvofen.claimsapi;

import java.util.Collection;
import java.util.Optional;

/**
 * Public contract for querying claims and subscribing to claim changes.
 * Acquire an implementation via {@link ClaimsApiProvider#get()}.
 */
public interface ClaimsApi {

    /** Returns the claim covering {@code x,z} in {@code dim}, if any. */
    Optional<ClaimInfo> claimAt(String dim, int x, int z);

    /** Returns every claim in {@code dim}. */
    Collection<ClaimInfo> claimsIn(String dim);

    /** Returns every known claim. */
    Collection<ClaimInfo> allClaims();

    /** Subscribes to claim CRUD events. */
    void addListener(ClaimChangeListener l);
    /**
     * Undoes addListener for the same listener instance.
     */
    void removeListener(ClaimChangeListener l);
}
