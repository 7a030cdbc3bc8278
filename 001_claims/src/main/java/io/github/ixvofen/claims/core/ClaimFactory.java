/*
 * Assembles a complete Claim from stored fields in one step, using Claim's package-private hooks
 * that code outside the core package cannot reach.
 */
package io.github.ixvofen.claims.core;

import java.util.Collection;
import java.util.EnumSet;
import java.util.UUID;

/**
 * Builds a {@link Claim} from raw claim data.
 */
public final class ClaimFactory {

    private ClaimFactory() {
    }

    public static Claim create(UUID id, String name, UUID owner, String ownerName,
                               String dimension, Collection<Long> chunks,
                               Collection<ClaimMember> members,
                               EnumSet<Permission> publicPermissions) {
        // Without a settings argument, the claim starts with ClaimSettings.DEFAULT.
        return create(id, name, owner, ownerName, dimension, chunks, members,
                publicPermissions, ClaimSettings.DEFAULT);
    }

    public static Claim create(UUID id, String name, UUID owner, String ownerName,
                               String dimension, Collection<Long> chunks,
                               Collection<ClaimMember> members,
                               EnumSet<Permission> publicPermissions,
                               ClaimSettings settings) {
        Claim c = new Claim(id, name, owner, ownerName, dimension);
        // Duplicate chunk values collapse into one entry of the set.
        c.mutableChunks().addAll(chunks);
        for (ClaimMember m : members) {
            // The owner is never stored as a member.
            if (!owner.equals(m.id())) {
                // A later member with the same id replaces an earlier one. Example: for owner O
                // and the member list A, O, B, the claim ends up with members A and B only.
                c.mutableMembers().put(m.id(), m);
            }
        }
        c.setPublicPermissions(publicPermissions);
        // A null settings argument becomes DEFAULT inside setSettings.
        c.setSettings(settings);
        return c;
    }
}
