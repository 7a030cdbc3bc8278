/*
 * Callback that receives a ClaimChange, which pairs a CREATED, UPDATED or REMOVED kind with the
 * affected claim's snapshot.
 */
package io.github.ixvofen.claimsapi;

/**
 * Subscribes to claim lifecycle events.
 */
@FunctionalInterface
public interface ClaimChangeListener {

    void onClaimChanged(ClaimChange change);

    enum Type { CREATED, UPDATED, REMOVED }

    record ClaimChange(Type type, ClaimInfo claim) {}
}
