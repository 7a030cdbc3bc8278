/*
 * Defines the flags a claim can grant, each tagged as checked per player or for the whole claim,
 * with lowercase ids and translation keys for lookup and display, and int bit masks for storage.
 * Each flag's bit comes from its declaration position, so stored masks depend on the order of the
 * constants.
 */
package io.github.ixvofen.claims.core;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * The permission flags a claim can grant, split by {@link Scope}.
 * <p>
 * <b>Player-scoped</b> permissions are evaluated per player: an owner implicitly
 * holds every one, a {@link ClaimMember member} holds the ones in their member set,
 * and anyone else falls back to the claim's public permissions.
 * <p>
 * <b>Claim-scoped</b> permissions are hazard settings (PvP, explosions, fire, mob
 * griefing) decided by the claim alone — they apply identically to every player.
 * <p>
 * Storage is {@link #toMask} as an {@code int} — one bit per permission.
 */
public enum Permission {
    // --- player-scoped ---
    BREAK_BLOCKS(Scope.PLAYER),
    PLACE_BLOCKS(Scope.PLAYER),
    INTERACT_BLOCKS(Scope.PLAYER),
    OPEN_CONTAINERS(Scope.PLAYER),
    USE_ITEMS(Scope.PLAYER),
    INTERACT_ENTITIES(Scope.PLAYER),
    DAMAGE_ANIMALS(Scope.PLAYER),
    TRAMPLE_FARMLAND(Scope.PLAYER),

    // --- claim-scoped hazards ---
    PVP(Scope.CLAIM),
    EXPLOSIONS(Scope.CLAIM),
    FIRE_SPREAD(Scope.CLAIM),
    MOB_GRIEFING(Scope.CLAIM);

    /** Whether this flag applies per player ({@link #PLAYER}) or to the whole claim ({@link #CLAIM}). */
    public enum Scope { PLAYER, CLAIM }

    private final Scope scope;

    Permission(Scope scope) {
        this.scope = scope;
    }

    public Scope scope() {
        return this.scope;
    }

    public String id() {
        // The lowercase enum name: OPEN_CONTAINERS gives "open_containers", which also forms the
        // translation key.
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "dioaddons_claims.permission." + id();
    }

    /** Single-bit flag for {@link #toMask}. */
    public int bit() {
        // The bit comes from the ordinal, so inserting or reordering constants changes what saved
        // masks mean. PVP, the ninth constant, is 1<<8 = 256.
        return 1 << ordinal();
    }

    /** Case-insensitive lookup by {@link #id()}. */
    public static Optional<Permission> byId(String id) {
        for (Permission p : values()) {
            if (p.id().equalsIgnoreCase(id)) return Optional.of(p);
        }
        return Optional.empty();
    }

    /** The permissions evaluated per player. */
    public static EnumSet<Permission> playerPermissions() {
        // Builds a new set on each call, so callers may modify the result.
        EnumSet<Permission> set = EnumSet.noneOf(Permission.class);
        for (Permission p : values()) {
            if (p.scope == Scope.PLAYER) set.add(p);
        }
        return set;
    }

    /** Packs a permission set into an {@code int} bitmask. */
    public static int toMask(Collection<Permission> perms) {
        int mask = 0;
        // Duplicate entries OR in the same bit, so they have no effect.
        for (Permission p : perms) mask |= p.bit();
        return mask;
    }

    /** Unpacks an {@code int} bitmask into an {@link EnumSet}. */
    public static EnumSet<Permission> fromMask(int mask) {
        EnumSet<Permission> set = EnumSet.noneOf(Permission.class);
        for (Permission p : values()) {
            // Bits with no matching constant, such as 1<<20, are ignored.
            if ((mask & p.bit()) != 0) set.add(p);
        }
        return set;
    }

    /** {@code EnumSet.copyOf} that tolerates an empty input (where it would throw). */
    public static EnumSet<Permission> copyOf(Set<Permission> perms) {
        return perms.isEmpty() ? EnumSet.noneOf(Permission.class) : EnumSet.copyOf(perms);
    }
}
