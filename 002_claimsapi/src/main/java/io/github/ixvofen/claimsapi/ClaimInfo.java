/*
 * Claim snapshot record; the compact constructor's Set.copyOf throws on a null set or element and
 * shields the record from later edits to the caller's set.
 */
package io.github.ixvofen.claimsapi;

import java.util.Set;
import java.util.UUID;

/**
 * Read-only snapshot of a claim; the chunk set is copied into an immutable set.
 */
public record ClaimInfo(
        UUID id,
        String name,
        UUID ownerId,
        String ownerName,
        String dimension,
        Set<Long> chunks) {

    public ClaimInfo {
        chunks = Set.copyOf(chunks);
    }
}
