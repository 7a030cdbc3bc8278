/*
 * Holds one claim's identity, owner, chunks, members, public permissions and settings as mutable
 * state. Public accessors hand out read-only views or copies. Changes go through package-private
 * setters and the mutable* accessors, so only code in the core package can alter a claim.
 * ClaimFactory fills a new instance through those hooks.
 */
package io.github.ixvofen.claims.core;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * One player-owned area: a set of chunks in a single dimension, plus who may
 * do what there.
 */
public final class Claim {

    private final UUID id;
    private String name;
    private UUID owner;
    private String ownerName;
    private final String dimension;

    /**
     * Insertion order is kept, so chunks are listed in the order they were added, and a duplicate
     * chunk is stored only once.
     */
    private final Set<Long> chunks = new LinkedHashSet<>();
    /**
     * Keyed by member id, so putting the same player again replaces the earlier entry while
     * keeping its original position.
     */
    private final Map<UUID, ClaimMember> members = new LinkedHashMap<>();
    private final EnumSet<Permission> publicPermissions = EnumSet.noneOf(Permission.class);

    /** Welcome/farewell messages and visitor alarm for the claim. */
    private ClaimSettings settings = ClaimSettings.DEFAULT;

    public Claim(UUID id, String name, UUID owner, String ownerName, String dimension) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.ownerName = ownerName;
        this.dimension = dimension;
    }

    public UUID id() {
        return id;
    }

    public String name() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public UUID owner() {
        return owner;
    }

    public String ownerName() {
        return ownerName;
    }

    void setOwner(UUID owner, String ownerName) {
        this.owner = owner;
        this.ownerName = ownerName;
    }

    /** Updates the stored owner name. */
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String dimension() {
        return dimension;
    }

    /**
     * A read-only view of the live set, so it reflects later changes instead of being a snapshot.
     */
    public Set<Long> chunks() {
        return Collections.unmodifiableSet(chunks);
    }

    /**
     * Returns the backing set itself, so any edit made through it changes the claim directly.
     */
    Set<Long> mutableChunks() {
        return chunks;
    }

    public Collection<ClaimMember> members() {
        return Collections.unmodifiableCollection(members.values());
    }

    public Optional<ClaimMember> member(UUID player) {
        return Optional.ofNullable(members.get(player));
    }

    Map<UUID, ClaimMember> mutableMembers() {
        return members;
    }

    public EnumSet<Permission> publicPermissions() {
        return Permission.copyOf(publicPermissions);
    }

    void setPublicPermissions(EnumSet<Permission> perms) {
        publicPermissions.clear();
        publicPermissions.addAll(perms);
    }

    public ClaimSettings settings() {
        return settings;
    }

    void setSettings(ClaimSettings settings) {
        // A null argument falls back to DEFAULT, so settings() never returns null.
        this.settings = settings == null ? ClaimSettings.DEFAULT : settings;
    }

    /** Whether {@code p} is among the claim's public permissions. */
    public boolean flag(Permission p) {
        return publicPermissions.contains(p);
    }

    public boolean isOwner(UUID player) {
        // owner must not be null; a null player simply gives false.
        return owner.equals(player);
    }

    public boolean isMember(UUID player) {
        return members.containsKey(player);
    }
}
