/*
 * Named presets of player permissions that can be applied to a member in one step. They are looked
 * up by a lowercase id, and an existing set can be matched back to the preset it equals.
 */
package io.github.ixvofen.claims.core;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Optional;

/**
 * Curated presets that bundle {@link Permission}s into one-click roles, so a
 * member's rights don't have to be set one toggle at a time.
 * <p>
 * {@link #TRUSTED} always covers every <em>player</em> permission — including
 * {@link Permission#TRAMPLE_FARMLAND} — but never the claim-scoped hazards.
 */
public enum PermissionTemplate {
    /** Can interact with blocks but not build, open containers, or hit animals. */
    VISITOR(EnumSet.of(Permission.INTERACT_BLOCKS)),
    /** Can interact, open containers, use items and interact with entities, but not build. */
    MEMBER(EnumSet.of(
            Permission.INTERACT_BLOCKS,
            Permission.OPEN_CONTAINERS,
            Permission.USE_ITEMS,
            Permission.INTERACT_ENTITIES)),
    /** Full use of the plot, including trampling farmland. */
    TRUSTED(Permission.playerPermissions());

    /**
     * Each template's own set is never handed out directly; permissions() gives callers a copy.
     */
    private final EnumSet<Permission> permissions;

    PermissionTemplate(EnumSet<Permission> permissions) {
        this.permissions = permissions;
    }

    /** A fresh copy of this template's permission set. */
    public EnumSet<Permission> permissions() {
        // Returns a copy, so a caller editing a member's set cannot change the preset for
        // everyone.
        return EnumSet.copyOf(this.permissions);
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "dioaddons_claims.template." + id();
    }

    /**
     * Case-insensitive match on the lowercase name, so "Trusted" finds TRUSTED.
     */
    public static Optional<PermissionTemplate> byId(String id) {
        for (PermissionTemplate t : values()) {
            if (t.id().equalsIgnoreCase(id)) return Optional.of(t);
        }
        return Optional.empty();
    }

    /** The template whose set equals {@code perms}, if any. */
    public static Optional<PermissionTemplate> matching(EnumSet<Permission> perms) {
        for (PermissionTemplate t : values()) {
            // Requires exact equality, so a set with one extra or missing flag matches nothing:
            // MEMBER's set plus BREAK_BLOCKS gives empty.
            if (t.permissions.equals(perms)) return Optional.of(t);
        }
        return Optional.empty();
    }
}
