/*
 * Holds one process-wide ClaimsApi in a volatile field, so readers on any thread see the latest
 * register or unregister.
 */
package io.github.ixvofen.claimsapi;

import java.util.Optional;

/**
 * Static accessor for the active {@link ClaimsApi}, if one is registered.
 */
public final class ClaimsApiProvider {

    private static volatile ClaimsApi instance;

    private ClaimsApiProvider() {
    }

    public static Optional<ClaimsApi> get() {
        return Optional.ofNullable(instance);
    }

    public static void register(ClaimsApi api) {
        instance = api;
    }

    /** Clears the registered instance only if it is {@code api}. */
    public static void unregister(ClaimsApi api) {
        // Reference comparison, so a stale implementation that is shutting down cannot clear its
        // replacement.
        if (instance == api) {
            instance = null;
        }
    }
}
