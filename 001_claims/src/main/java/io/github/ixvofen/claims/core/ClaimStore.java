/*
 * Keeps every claim in memory, together with a per-dimension map from packed chunk to claim id,
 * and routes every change through methods that check ownership, limits and geometry before
 * touching anything. Queries either read that map through claimAt or scan the insertion-ordered
 * claim map. The single-chunk claim and unclaim methods run all their read-only checks first, then
 * update the claim's chunk set and the index together, then notify listeners. The batch variants
 * call the single-chunk methods in a loop, retrying chunks that only failed on contiguity until a
 * pass makes no progress. Editing, transfer and per-player limit overrides report through the same
 * Outcome and ClaimResult, while load skips the checks but still keeps at most one claim per
 * chunk.
 */
package io.github.ixvofen.claims.core;

import io.github.ixvofen.claimsapi.ChunkCoord;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * In-memory collection of claims with a secondary spatial index
 * ({@code dimension -> chunk -> claim id}). All mutation goes through here, so the
 * store is the single authority on what a chunk belongs to.
 * <p>
 * Every mutating call returns an {@link Outcome} rather than throwing, so callers
 * can map a {@link ClaimResult} straight to feedback.
 * <p>
 * Adjacency and contiguity use the four edge neighbours of a chunk; chunks that
 * only touch diagonally are not connected. Spawn distance uses Chebyshev distance.
 */
public final class ClaimStore {

    /** Snapshot of who is acting — id, name and whether they carry admin bypass. */
    public record Actor(UUID id, String name, boolean admin) {}

    /** Immutable status + resulting claim for a mutation, so callers can give feedback. */
    public record Outcome(ClaimResult result, @Nullable Claim claim) {
        /**
         * Result-only outcome with no claim; every failure path builds its Outcome this way.
         */
        static Outcome of(ClaimResult r) { return new Outcome(r, null); }
        public @Nullable Claim claim() { return claim; }
    }

    /** Outcome of a batch (area) operation: how many chunks changed and the first failure, if any. */
    public record BatchOutcome(int changed, ClaimResult firstError, @Nullable Claim claim) {
        /**
         * Null when no chunk in the batch succeeded; otherwise it is the claim touched by the last
         * successful chunk.
         */
        public @Nullable Claim claim() { return claim; }
    }

    /**
     * Insertion-ordered, so scans (claimsOf, the adjacency search in claimChunk, defaultName)
     * visit claims in creation or load order, and the first adjacent claim found is the earliest
     * one.
     */
    private final Map<UUID, Claim> claims = new LinkedHashMap<>();
    /**
     * Spatial index from dimension to packed chunk to claim id. It must agree with each claim's
     * chunk set, so every method that adds or removes a chunk updates both.
     */
    private final Map<String, Map<Long, UUID>> index = new HashMap<>();
    /**
     * Iteration over this list works on a snapshot, so a listener that registers another listener
     * during fire does not disturb the loop in progress.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds entries only for players with at least one override; setPlayerLimit removes entries
     * that become empty.
     */
    private final Map<UUID, PlayerLimits> playerLimits = new HashMap<>();
    /**
     * Starts empty, so until it is configured, new claims grant visitors nothing.
     */
    private EnumSet<Permission> defaultPublicPermissions = EnumSet.noneOf(Permission.class);

    /** Sets the public permission set applied to newly created claims. */
    public void setDefaultPublicPermissions(EnumSet<Permission> perms) {
        // Stores a copy, so later edits to the caller's set do not change the default;
        // Permission.copyOf also accepts an empty set.
        this.defaultPublicPermissions = Permission.copyOf(perms);
    }

    /** Receives claim changes so views can stay in sync. */
    @FunctionalInterface
    public interface Listener { void changed(ChangeType type, Claim claim); }

    public enum ChangeType { CREATED, UPDATED, REMOVED }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    /**
     * Runs listeners synchronously on the calling thread, and every caller fires only after the
     * store is updated, so a listener reading the store sees the new state.
     */
    private void fire(ChangeType type, Claim claim) {
        for (Listener l : this.listeners) {
            l.changed(type, claim);
        }
    }

    // ---------------------------------------------------------------------
    // Queries
    // ---------------------------------------------------------------------

    public Optional<Claim> claim(UUID id) {
        // Empty for unknown ids, including ids of claims that were deleted.
        return Optional.ofNullable(this.claims.get(id));
    }

    /** The claim covering {@code chunk} in {@code dimension}, or {@code null} if unclaimed. */
    public @Nullable Claim claimAt(String dimension, long chunk) {
        // A dimension in which nothing was ever claimed has no inner map, which means nothing
        // there is claimed.
        Map<Long, UUID> dim = this.index.get(dimension);
        if (dim == null) return null;
        UUID id = dim.get(chunk);
        // The index holds only the id; the claim object itself comes from the claim map.
        return id == null ? null : this.claims.get(id);
    }

    public Collection<Claim> all() {
        // A read-only view backed by the claim map rather than a copy, so later changes show
        // through it.
        return Collections.unmodifiableCollection(this.claims.values());
    }

    /**
     * Linear scan over all claims in every dimension; the result is a new list the caller may
     * modify.
     */
    public List<Claim> claimsOf(UUID owner) {
        List<Claim> out = new ArrayList<>();
        for (Claim c : this.claims.values()) {
            if (c.isOwner(owner)) out.add(c);
        }
        return out;
    }

    public List<Claim> claimsIn(String dimension) {
        List<Claim> out = new ArrayList<>();
        for (Claim c : this.claims.values()) {
            if (c.dimension().equals(dimension)) out.add(c);
        }
        return out;
    }

    /**
     * Sums chunks over all of the owner's claims in every dimension; claimChunk compares this
     * total against the chunk limit.
     */
    public int chunkCount(UUID owner) {
        int n = 0;
        for (Claim c : this.claims.values()) {
            if (c.isOwner(owner)) n += c.chunks().size();
        }
        return n;
    }

    // ---------------------------------------------------------------------
    // Permission / naming helpers (pure)
    // ---------------------------------------------------------------------

    /** True if {@code actor} may manage (edit / unclaim) {@code claim}. */
    public static boolean canManage(Actor actor, Claim claim) {
        // The admin flag is checked first, so admins may manage any claim; members never can.
        return actor.admin() || claim.isOwner(actor.id());
    }

    public static final int MAX_NAME_LENGTH = 32;

    /** Non-blank, 1..{@value #MAX_NAME_LENGTH} chars after trimming, without control characters, {@code §} or DEL. */
    public static boolean isValidName(String name) {
        if (name == null) return false;
        String trimmed = name.trim();
        // Length is counted in UTF-16 chars after trimming, so surrounding spaces are free: "
        // Farm  " passes as 4 chars.
        if (trimmed.isEmpty() || trimmed.length() > MAX_NAME_LENGTH) return false;
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            // The check runs on the trimmed text, so a control character inside the name still
            // fails even though trim strips them from the ends.
            if (c < 0x20 || c == 0x00A7 /* § code char */ || c == 0x7F) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------
    // claim / unclaim
    // ---------------------------------------------------------------------

    /**
     * Adds {@code chunk} to a claim on the actor's behalf, creating one if it can.
     * Resolution order:
     * <ol>
     *   <li>If {@code target} is non-null, the chunk joins <em>that</em> specific
     *       claim; the actor must be allowed to manage it.</li>
     *   <li>Otherwise, if the owner already has a claim bordering the chunk, it
     *       extends that claim.</li>
     *   <li>Otherwise a brand-new claim is created with {@code newClaimName}
     *       (or a default), subject to the claim-count limit.</li>
     * </ol>
     * Admins bypass the spawn distance and the chunk and claim limits.
     */
    public Outcome claimChunk(Actor actor, String dimension, long chunk, @Nullable UUID target,
                              @Nullable String newClaimName, ClaimLimits limits, @Nullable Long spawnChunk) {
        // When target is given, it is resolved and checked before anything else, so a bad target
        // fails even on a free chunk.
        Claim targetClaim = null;
        if (target != null) {
            targetClaim = this.claims.get(target);
            if (targetClaim == null) return Outcome.of(ClaimResult.CLAIM_NOT_FOUND);
            if (!canManage(actor, targetClaim)) return Outcome.of(ClaimResult.NOT_OWNER);
            // The index is kept per dimension, so a claim can only hold chunks from its own
            // dimension.
            if (!targetClaim.dimension().equals(dimension)) return Outcome.of(ClaimResult.WRONG_DIMENSION);
        }

        // The chunk is charged against the target claim's owner, not necessarily the
        // actor: an admin claiming into another player's plot costs that player.
        UUID owner = targetClaim != null ? targetClaim.owner() : actor.id();

        // Read-only checks come first, so a doomed claim can never partially mutate:
        // a chunk that is already claimed, then (unless the actor is an admin) the
        // spawn ring and the owner's chunk allowance.
        Claim existing = claimAt(dimension, chunk);
        // Ownership here is judged against the owner being charged, so an admin claiming into a
        // player's plot on a chunk that player already holds gets ALREADY_YOURS.
        if (existing != null) {
            return Outcome.of(existing.isOwner(owner) ? ClaimResult.ALREADY_YOURS : ClaimResult.ALREADY_CLAIMED);
        }
        if (!actor.admin()) {
            // Chebyshev distance makes the refused ring a square: with minSpawnDistance 3 and
            // spawn at (0,0), chunk (2,-2) has distance 2 and is refused, while (3,0) has distance
            // 3 and is allowed. The ring is skipped when the distance is 0 or spawnChunk is null.
            if (limits.minSpawnDistance() > 0 && spawnChunk != null
                    && chebyshev(chunk, spawnChunk) < limits.minSpawnDistance()) {
                return Outcome.of(ClaimResult.TOO_CLOSE_TO_SPAWN);
            }
            // The >= counts chunks already held, across all of the owner's claims: with a limit of
            // 10 and 10 held, the eleventh is refused.
            if (chunkCount(owner) >= limits.maxChunksFor(owner)) return Outcome.of(ClaimResult.CHUNK_LIMIT);
        }

        // 2. existing adjacent owned claim
        if (targetClaim == null) {
            // The first owned claim in this dimension that shares an edge with the chunk wins. A
            // chunk touching two of the owner's claims joins only the earliest one, and the two
            // claims stay separate.
            for (Claim c : this.claims.values()) {
                if (c.isOwner(owner) && c.dimension().equals(dimension) && isAdjacent(c, chunk)) {
                    targetClaim = c;
                    break;
                }
            }
        }

        // 3. extend, or create
        if (targetClaim != null) {
            // A claim found by adjacency always passes this test; it only refuses an explicit
            // target that does not touch the chunk. An empty target accepts any chunk, and without
            // requireContiguous an explicit target may take a distant chunk.
            if (limits.requireContiguous() && !targetClaim.chunks().isEmpty() && !isAdjacent(targetClaim, chunk)) {
                return Outcome.of(ClaimResult.NOT_CONTIGUOUS);
            }
            // The chunk set and the index change together, after every check has passed, so a
            // refused call leaves both untouched.
            targetClaim.mutableChunks().add(chunk);
            // computeIfAbsent creates the dimension's inner map on the first claim made there.
            this.index.computeIfAbsent(dimension, d -> new HashMap<>()).put(chunk, targetClaim.id());
            fire(ChangeType.UPDATED, targetClaim);
            return new Outcome(ClaimResult.SUCCESS, targetClaim);
        }

        // The claim-count limit applies only on this creation path; extending an existing claim
        // never reaches it. Admins skip it.
        if (!actor.admin() && claimsOf(owner).size() >= limits.maxClaimsFor(owner)) {
            return Outcome.of(ClaimResult.CLAIM_LIMIT);
        }
        // A missing or invalid name falls back to defaultName instead of failing. claimChunks
        // always passes null, so claims it creates get default names.
        String name = newClaimName == null || !isValidName(newClaimName) ? defaultName(owner) : newClaimName.trim();
        // The actor's name is passed alongside the owner id, so an admin creating a claim is
        // recorded separately from its owner. Each new claim gets a random id.
        Claim created = new Claim(UUID.randomUUID(), name, owner, actor.name(), dimension);
        created.mutableChunks().add(chunk);
        // New claims start with the configured public base permissions.
        created.setPublicPermissions(this.defaultPublicPermissions);
        this.claims.put(created.id(), created);
        this.index.computeIfAbsent(dimension, d -> new HashMap<>()).put(chunk, created.id());
        fire(ChangeType.CREATED, created);
        return new Outcome(ClaimResult.SUCCESS, created);
    }

    /**
     * Claims an area ({@link #claimChunk} per chunk), discovering contiguity as it
     * goes: a chunk that isn't yet next to {@code target} merely waits a pass for one
     * that is (so an L-shaped selection still merges), and a chunk blocked by the
     * limit or spawn ring is dropped rather than stalling the rest.
     *
     * @param target an existing claim to extend, or {@code null} to grow/create by adjacency
     */
    public BatchOutcome claimChunks(Actor actor, String dimension, Collection<Long> chunks,
                                    @Nullable UUID target, ClaimLimits limits, @Nullable Long spawnChunk) {
        // Keeps input order and drops duplicates, so a chunk listed twice is tried once.
        Set<Long> remaining = new LinkedHashSet<>(chunks);
        int changed = 0;
        ClaimResult firstError = ClaimResult.SUCCESS;
        Claim last = null;
        // With no target, the batch pins itself to the claim that receives the first successful
        // chunk, so later chunks join that claim rather than each starting its own.
        UUID currentTarget = target;
        boolean progress = true;
        // Ends when everything is claimed or a pass succeeds on nothing. Example with contiguity
        // and target T holding (0,0), selection [(2,0),(1,0)]: in pass 1, (2,0) gets
        // NOT_CONTIGUOUS and stays while (1,0) joins; in pass 2, (2,0) is now adjacent and joins.
        // A pass may retry every remaining chunk, so work grows quadratically with the selection.
        while (progress && !remaining.isEmpty()) {
            progress = false;
            ClaimResult passError = ClaimResult.SUCCESS;
            Iterator<Long> it = remaining.iterator();
            while (it.hasNext()) {
                long chunk = it.next();
                // A null name is passed, so any claim created here receives a default name.
                Outcome o = claimChunk(actor, dimension, chunk, currentTarget, null, limits, spawnChunk);
                if (o.result().ok()) {
                    it.remove();
                    changed++;
                    progress = true;
                    last = o.claim();
                    if (currentTarget == null && last != null) currentTarget = last.id();
                } else if (o.result() == ClaimResult.NOT_CONTIGUOUS) {
                    // Not touching the growing claim yet — retry after an earlier chunk merges in.
                    if (passError.ok()) passError = o.result();
                } else {
                    // A hard failure (limit, spawn, taken) — waiting won't change it.
                    it.remove();
                    // Only the first hard failure is kept; later ones still drop their chunk but
                    // are not reported.
                    if (firstError.ok()) firstError = o.result();
                }
            }
            // A contiguity failure is reported only when the loop stalls and no hard failure was
            // recorded; chunks still in remaining are simply left unclaimed.
            if (!progress && firstError.ok()) firstError = passError;
        }
        // firstError stays SUCCESS only if every chunk was claimed; changed counts the successes.
        return new BatchOutcome(changed, firstError, last);
    }

    /** Removes {@code chunk} from its owning claim, deleting the claim if it empties. */
    public Outcome unclaimChunk(Actor actor, String dimension, long chunk, ClaimLimits limits) {
        // Finds the claim through the index, so the chunk may belong to anyone; canManage then
        // decides whether the actor may remove it.
        Claim claim = claimAt(dimension, chunk);
        if (claim == null) return Outcome.of(ClaimResult.NOT_CLAIMED);
        if (!canManage(actor, claim)) return Outcome.of(ClaimResult.NOT_OWNER);
        // The split check runs only when contiguity is required; otherwise removing a chunk may
        // leave a claim in several pieces.
        if (limits.requireContiguous() && wouldSplit(claim, chunk)) {
            return Outcome.of(ClaimResult.WOULD_SPLIT);
        }

        // The chunk set and the index are updated together, after the checks, so a refused call
        // changes nothing.
        claim.mutableChunks().remove(chunk);
        Map<Long, UUID> dim = this.index.get(dimension);
        if (dim != null) dim.remove(chunk);

        // A claim emptied by unclaiming is deleted and announced as REMOVED; the returned Outcome
        // still carries the detached claim.
        if (claim.chunks().isEmpty()) {
            this.claims.remove(claim.id());
            fire(ChangeType.REMOVED, claim);
        } else {
            fire(ChangeType.UPDATED, claim);
        }
        return new Outcome(ClaimResult.SUCCESS, claim);
    }

    /**
     * Removes an area ({@link #unclaimChunk} per chunk), re-discovering as chunks
     * free up which ones can be pulled without splitting the rest (the mirror of
     * {@link #claimChunks claimChunks}' contiguity queue).
     */
    public BatchOutcome unclaimChunks(Actor actor, String dimension, Collection<Long> chunks, ClaimLimits limits) {
        Set<Long> remaining = new LinkedHashSet<>(chunks);
        int changed = 0;
        ClaimResult firstError = ClaimResult.SUCCESS;
        Claim last = null;
        boolean progress = true;
        // Example with contiguity and claim (0,0),(1,0),(2,0), selection [(1,0),(0,0)]: in pass 1,
        // removing (1,0) would split the claim, so it waits, while (0,0) is removed; in pass 2,
        // only (1,0),(2,0) remain, so (1,0) comes off.
        while (progress && !remaining.isEmpty()) {
            progress = false;
            ClaimResult passError = ClaimResult.SUCCESS;
            Iterator<Long> it = remaining.iterator();
            while (it.hasNext()) {
                long chunk = it.next();
                Outcome o = unclaimChunk(actor, dimension, chunk, limits);
                if (o.result().ok()) {
                    it.remove();
                    changed++;
                    progress = true;
                    last = o.claim();
                } else if (o.result() == ClaimResult.WOULD_SPLIT) {
                    // Pulling this now would bisect the claim; an earlier removal may change that.
                    if (passError.ok()) passError = o.result();
                } else {
                    // Unclaimed (NOT_CLAIMED) or not yours (NOT_OWNER) — waiting won't help.
                    it.remove();
                    // Only the first hard failure is kept; later ones still drop their chunk.
                    if (firstError.ok()) firstError = o.result();
                }
            }
            // WOULD_SPLIT is reported only when a pass removes nothing and no hard failure came
            // first; the chunks left stay claimed.
            if (!progress && firstError.ok()) firstError = passError;
        }
        return new BatchOutcome(changed, firstError, last);
    }

    // ---------------------------------------------------------------------
    // Editing an existing claim (owner / admin)
    // ---------------------------------------------------------------------

    private Outcome editable(Actor actor, UUID claimId) {
        // Shared gate for every edit: the claim must exist, then the actor must be able to manage
        // it. On success the Outcome carries the claim for the caller to reuse and return.
        Claim claim = this.claims.get(claimId);
        if (claim == null) return Outcome.of(ClaimResult.CLAIM_NOT_FOUND);
        if (!canManage(actor, claim)) return Outcome.of(ClaimResult.NOT_OWNER);
        return new Outcome(ClaimResult.SUCCESS, claim);
    }

    /**
     * Permission is checked before the name, so a non-manager with a bad name gets NOT_OWNER. The
     * name is stored trimmed, and UPDATED fires even when the name did not change.
     */
    public Outcome rename(Actor actor, UUID claimId, String name) {
        Outcome o = editable(actor, claimId);
        if (!o.result().ok()) return o;
        if (!isValidName(name)) return Outcome.of(ClaimResult.INVALID_NAME);
        o.claim().setName(name.trim());
        fire(ChangeType.UPDATED, o.claim());
        return o;
    }

    /**
     * Removes every chunk of the claim from its dimension's index, so none of them stays pointing
     * at the deleted id, then fires REMOVED.
     */
    public Outcome delete(Actor actor, UUID claimId) {
        Outcome o = editable(actor, claimId);
        if (!o.result().ok()) return o;
        Claim claim = o.claim();
        this.claims.remove(claimId);
        Map<Long, UUID> dim = this.index.get(claim.dimension());
        if (dim != null) {
            for (long c : claim.chunks()) dim.remove(c);
        }
        fire(ChangeType.REMOVED, claim);
        return o;
    }

    public Outcome setMember(Actor actor, UUID claimId, UUID memberId, String memberName,
                             EnumSet<Permission> perms, ClaimLimits limits) {
        Outcome o = editable(actor, claimId);
        if (!o.result().ok()) return o;
        Claim claim = o.claim();
        // The owner already holds every player permission implicitly, so adding them as a member
        // is refused.
        if (claim.isOwner(memberId)) return Outcome.of(ClaimResult.CANNOT_ADD_OWNER);

        ClaimMember existing = claim.mutableMembers().get(memberId);
        if (existing == null) {
            // The member limit applies only when adding someone new, never when changing an
            // existing member's permissions. It is resolved for the claim's owner rather than the
            // actor, and admins skip it: with a limit of 5 and 5 members, the sixth is refused.
            if (!actor.admin() && claim.members().size() >= limits.maxMembersFor(claim.owner())) {
                return Outcome.of(ClaimResult.MEMBER_LIMIT);
            }
            claim.mutableMembers().put(memberId, new ClaimMember(memberId, memberName, perms));
        } else {
            existing.setPermissions(perms);
            // A null or empty name keeps the stored one, so a caller can change permissions
            // without knowing the member's name.
            if (memberName != null && !memberName.isEmpty()) existing.setName(memberName);
        }
        fire(ChangeType.UPDATED, claim);
        return o;
    }

    public Outcome removeMember(Actor actor, UUID claimId, UUID memberId) {
        Outcome o = editable(actor, claimId);
        if (!o.result().ok()) return o;
        // remove returns null when the id was not a member; that case reports MEMBER_NOT_FOUND and
        // fires nothing.
        if (o.claim().mutableMembers().remove(memberId) == null) {
            return Outcome.of(ClaimResult.MEMBER_NOT_FOUND);
        }
        fire(ChangeType.UPDATED, o.claim());
        return o;
    }

    /**
     * Replaces the whole public set and always fires UPDATED, with no comparison to the old value.
     */
    public Outcome setPublicPermissions(Actor actor, UUID claimId, EnumSet<Permission> perms) {
        Outcome o = editable(actor, claimId);
        if (!o.result().ok()) return o;
        o.claim().setPublicPermissions(perms);
        fire(ChangeType.UPDATED, o.claim());
        return o;
    }

    public Outcome setSettings(Actor actor, UUID claimId, ClaimSettings settings) {
        Outcome o = editable(actor, claimId);
        if (!o.result().ok()) return o;
        // Fires only when the settings actually differ by equals, so saving unchanged settings
        // produces no event.
        if (!o.claim().settings().equals(settings)) {
            o.claim().setSettings(settings);
            fire(ChangeType.UPDATED, o.claim());
        }
        return o;
    }

    // ---------------------------------------------------------------------
    // Per-player limits
    // ---------------------------------------------------------------------

    /** The per-player override for {@code key}, or empty to use the server default. */
    public Optional<Integer> playerLimit(UUID player, PlayerLimits.Key key) {
        // A null entry means the player has no overrides at all.
        PlayerLimits l = this.playerLimits.get(player);
        return l == null ? Optional.empty() : l.get(key);
    }

    /** Sets a per-player limit; {@code null} clears it back to the server default. */
    public void setPlayerLimit(UUID player, PlayerLimits.Key key, Integer value) {
        // Creates an entry when needed, then drops it if clearing left it empty, so clearing a
        // player's last override leaves no entry behind.
        PlayerLimits l = this.playerLimits.computeIfAbsent(player, k -> new PlayerLimits());
        l.set(key, value);
        if (l.isEmpty()) this.playerLimits.remove(player);
    }

    /** All configured per-player overrides (read-only). */
    public Map<UUID, PlayerLimits> playerLimits() {
        // The map is read-only, but the PlayerLimits objects inside it are the live ones the store
        // uses.
        return Collections.unmodifiableMap(this.playerLimits);
    }

    /** Resolves limits, preferring any per-player override and falling back to {@code serverValue}. */
    public ClaimLimits.PerPlayer perPlayer() {
        // The lambda reads the override map on every call, so later setPlayerLimit changes affect
        // a resolver obtained earlier. Example: server value 20 with a CHUNKS override of 50 gives
        // 50; with no override it gives 20.
        return (owner, key, serverValue) -> playerLimit(owner, key).orElse(serverValue);
    }

    // ---------------------------------------------------------------------
    // Transfer & name sync
    // ---------------------------------------------------------------------

    /**
     * Transfers ownership of a whole claim. Admin-only: regular players can't hand
     * off their own plots. The new owner is removed from the member list (owners
     * can't be members), and the claim's permission set is untouched.
     */
    public Outcome transfer(Actor actor, UUID claimId, UUID newOwner, String newOwnerName) {
        // Existence is checked before admin rights, so a non-admin naming an unknown id gets
        // CLAIM_NOT_FOUND.
        Claim claim = this.claims.get(claimId);
        if (claim == null) return Outcome.of(ClaimResult.CLAIM_NOT_FOUND);
        if (!actor.admin()) return Outcome.of(ClaimResult.NOT_OWNER);
        if (claim.isOwner(newOwner)) return Outcome.of(ClaimResult.ALREADY_OWNER);
        // The member entry is dropped before the owner changes, so the new owner is never listed
        // as a member. No chunk or claim limit of the new owner is checked.
        claim.mutableMembers().remove(newOwner);
        claim.setOwner(newOwner, newOwnerName);
        fire(ChangeType.UPDATED, claim);
        return new Outcome(ClaimResult.SUCCESS, claim);
    }

    /**
     * Refreshes a player's display name everywhere it is stored (as a claim owner and
     * as a member). Returns whether anything changed.
     */
    public boolean updatePlayerName(UUID player, String name) {
        // Checks every claim for both roles, since a player can own some claims and be a member of
        // others. Only an owner-name change fires UPDATED; a member-name change just sets the
        // return value.
        boolean changed = false;
        for (Claim c : this.claims.values()) {
            if (c.isOwner(player) && !name.equals(c.ownerName())) {
                c.setOwnerName(name);
                changed = true;
                fire(ChangeType.UPDATED, c);
            }
            ClaimMember m = c.mutableMembers().get(player);
            if (m != null && !name.equals(m.name())) {
                m.setName(name);
                changed = true;
            }
        }
        return changed;
    }

    // ---------------------------------------------------------------------
    // Persistence hook
    // ---------------------------------------------------------------------

    /**
     * Inserts a pre-built claim during load, bypassing limits and contiguity.
     * Chunks already owned by an earlier-loaded claim are dropped (first wins),
     * which keeps the index consistent even if the store holds overlaps.
     */
    public void load(Claim claim) {
        // Works on the claim object itself: chunks already present in the index are removed from
        // this claim, so the earlier-loaded claim keeps them.
        Map<Long, UUID> dim = this.index.computeIfAbsent(claim.dimension(), d -> new HashMap<>());
        claim.mutableChunks().removeIf(c -> dim.containsKey(c));
        // A claim whose chunks were all taken is not added to the store at all.
        if (claim.chunks().isEmpty()) return;
        this.claims.put(claim.id(), claim);
        for (long c : claim.chunks()) dim.put(c, claim.id());
    }

    // ---------------------------------------------------------------------
    // Geometry helpers
    // ---------------------------------------------------------------------

    private String defaultName(UUID owner) {
        // Picks the lowest n whose "Claim n" is not already used by any of the owner's claims in
        // any dimension: with "Claim 1" and "Claim 3" taken, the result is "Claim 2".
        Set<String> used = new HashSet<>();
        for (Claim c : claimsOf(owner)) used.add(c.name());
        int n = 1;
        while (used.contains("Claim " + n)) n++;
        return "Claim " + n;
    }

    /**
     * The larger of the x and z differences: from (0,0) to (3,-5), dx=3 and dz=5, giving 5.
     */
    static int chebyshev(long a, long b) {
        int dx = Math.abs(ChunkCoord.unpackX(a) - ChunkCoord.unpackX(b));
        int dz = Math.abs(ChunkCoord.unpackZ(a) - ChunkCoord.unpackZ(b));
        return Math.max(dx, dz);
    }

    /** The four edge-adjacent neighbours of a packed chunk. */
    private static long[] neighbours(long chunk) {
        // Unpacks once, then packs the four edge neighbours; diagonal chunks are never included.
        int x = ChunkCoord.unpackX(chunk);
        int z = ChunkCoord.unpackZ(chunk);
        return new long[] {
                ChunkCoord.pack(x + 1, z), ChunkCoord.pack(x - 1, z),
                ChunkCoord.pack(x, z + 1), ChunkCoord.pack(x, z - 1),
        };
    }

    /**
     * True when any of the four edge neighbours is already in the claim; a chunk touching only
     * diagonally gives false.
     */
    static boolean isAdjacent(Claim claim, long chunk) {
        for (long n : neighbours(chunk)) {
            if (claim.chunks().contains(n)) return true;
        }
        return false;
    }

    /**
     * True if removing {@code chunk} would disconnect the rest of the claim
     * (i.e. its other chunks lose 4-connectivity among themselves). The empty and
     * single-chunk results never split.
     */
    static boolean wouldSplit(Claim claim, long chunk) {
        // Counts the chunks left after removal; zero or one chunk cannot be disconnected, and
        // returning early here also guarantees a start chunk exists below.
        int remaining = claim.chunks().size() - 1;
        if (remaining <= 1) return false;

        // Start the flood fill from any chunk other than the one being removed.
        Long start = null;
        // Any chunk other than the removed one can serve as the start; the first in the set's
        // iteration order is taken.
        for (long c : claim.chunks()) {
            if (c != chunk) { start = c; break; }
        }
        Set<Long> seen = new HashSet<>();
        Deque<Long> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start);
        while (!queue.isEmpty()) {
            long cur = queue.poll();
            for (long n : neighbours(cur)) {
                // The removed chunk is treated as already gone, and seen.add returns false for
                // visited chunks, so each chunk is queued at most once.
                if (n != chunk && claim.chunks().contains(n) && seen.add(n)) {
                    queue.add(n);
                }
            }
        }
        // Fewer chunks reached than remain means a separate piece exists. Example: row
        // (0,0),(1,0),(2,0) with (1,0) removed, starting at (0,0), reaches only itself, and 1 < 2
        // gives a split.
        return seen.size() < remaining;
    }
}
