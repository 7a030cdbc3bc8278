/*
 * Lists every outcome a claim operation can report. ok() is the single success test, and each
 * value derives its own translation key.
 */
package io.github.ixvofen.claims.core;

import java.util.Locale;

/** Outcome of a claim operation, so callers can report exactly what happened. */
public enum ClaimResult {
    SUCCESS,
    ALREADY_CLAIMED,
    ALREADY_YOURS,
    NOT_CLAIMED,
    NOT_OWNER,
    CHUNK_LIMIT,
    CLAIM_LIMIT,
    MEMBER_LIMIT,
    NOT_CONTIGUOUS,
    WOULD_SPLIT,
    TOO_CLOSE_TO_SPAWN,
    WRONG_DIMENSION,
    INVALID_NAME,
    CLAIM_NOT_FOUND,
    MEMBER_NOT_FOUND,
    CANNOT_ADD_OWNER,
    ALREADY_OWNER;

    public boolean ok() {
        return this == SUCCESS;
    }

    /** Translation key used by player-facing messages. */
    public String translationKey() {
        // Example: CHUNK_LIMIT gives dioaddons_claims.result.chunk_limit. Locale.ROOT keeps the
        // lowercasing the same whatever the default locale is.
        return "dioaddons_claims.result." + name().toLowerCase(Locale.ROOT);
    }
}
