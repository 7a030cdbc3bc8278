/*
 * Stores a trusted player's id, display name and the permissions they hold on one claim. Only
 * permissions of PLAYER scope are ever kept.
 */
package io.github.ixvofen.claims.core;

import java.util.EnumSet;
import java.util.UUID;

/** A trusted player on a claim together with the actions they are allowed. */
public final class ClaimMember {

    private final UUID id;
    private String name;
    private final EnumSet<Permission> permissions;

    public ClaimMember(UUID id, String name, EnumSet<Permission> permissions) {
        this.id = id;
        this.name = name;
        // The set is created empty first because setPermissions only clears and refills it.
        this.permissions = EnumSet.noneOf(Permission.class);
        setPermissions(permissions);
    }

    public UUID id() {
        return id;
    }

    public String name() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EnumSet<Permission> permissions() {
        // Returns a copy, so callers cannot change the member's permissions through the result.
        return Permission.copyOf(permissions);
    }

    public void setPermissions(EnumSet<Permission> perms) {
        permissions.clear();
        for (Permission p : perms) {
            // Permissions of any other scope are dropped without notice. For example, passing only
            // non-PLAYER permissions leaves the member with none.
            if (p.scope() == Permission.Scope.PLAYER) {
                permissions.add(p);
            }
        }
    }

    public boolean has(Permission p) {
        return permissions.contains(p);
    }
}
