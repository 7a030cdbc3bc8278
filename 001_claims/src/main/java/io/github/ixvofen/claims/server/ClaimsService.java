/*
 * Holds one live service instance, created by start() and cleared by stop(), around the claim
 * store kept in overworld data storage. Game hooks ask it for the claim at a position and whether
 * a player may act there, with admin bypass honoured; denials produce throttled action-bar
 * messages. Every store change sets a GUI-dirty flag and is forwarded to API listeners as a
 * ClaimInfo snapshot. tick() runs greetings and then re-sends a full StatePayload grid to each
 * subscribed GUI when that flag is set or the player has changed chunk or dimension. Logout clears
 * all per-player state.
 */
package io.github.ixvofen.claims.server;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import io.github.ixvofen.claims.config.ClaimsConfig;
import io.github.ixvofen.claims.core.Claim;
import io.github.ixvofen.claims.core.ClaimLimits;
import io.github.ixvofen.claims.core.ClaimMember;
import io.github.ixvofen.claims.core.ClaimStore;
import io.github.ixvofen.claims.core.Permission;
import io.github.ixvofen.claims.core.PermissionResolver;
import io.github.ixvofen.claims.core.PlayerLimits;
import io.github.ixvofen.claims.data.ClaimSavedData;
import io.github.ixvofen.claims.network.StatePayload;
import io.github.ixvofen.claimsapi.ClaimChangeListener;
import io.github.ixvofen.claimsapi.ClaimInfo;
import io.github.ixvofen.claimsapi.ClaimsApi;
import io.github.ixvofen.claimsapi.ClaimsApiProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The server's entry point for the claims core: the single read/write path
 * for claim data, permission checks on behalf of players, and message
 * delivery to GUI subscribers.
 *
 * <p>Environment hooks should go through {@link #allows}/{@link #flag}
 * rather than check permissions manually: that way they automatically
 * respect admin bypass mode.
 */
public final class ClaimsService implements ClaimsApi {

    /** Per-player GUI state: viewing radius and camera position. */
    private static final class Subscription {
        /**
         * This is half the width of the chunk grid sent to the GUI, and subscribe() always clamps
         * it between 1 and the configured GUI maximum.
         */
        int radius;
        long center;      // ChunkPos of the camera center
        String dimension; // dimension the center belongs to
    }

    /**
     * The field is volatile so a thread calling get() sees the instance published by start() or
     * the null set by stop().
     */
    private static volatile ClaimsService instance;

    private final MinecraftServer server;
    private final ClaimSavedData data;

    /** Players with active admin bypass mode. */
    private final Set<UUID> bypass = new HashSet<>();
    /** Subscribers of the public API. */
    private final List<ClaimChangeListener> apiListeners = new CopyOnWriteArrayList<>();
    /** GUI subscribers. */
    private final Map<UUID, Subscription> subscribers = new HashMap<>();
    /** Last denial feedback, to avoid spamming HUD messages. */
    private final Map<UUID, Long> lastDenial = new HashMap<>();
    /**
     * This is set by any change that may alter what GUIs show; tick() consumes it and re-sends to
     * every subscriber.
     */
    private boolean guiDirty;

    private final ClaimGreetings greetings;

    private ClaimsService(MinecraftServer server) {
        this.server = server;
        // Claims are global domain state: they persist at the overworld data
        // storage regardless of the level where the action takes place.
        this.data = server.overworld().getDataStorage()
                .computeIfAbsent(ClaimSavedData.FACTORY, ClaimSavedData.NAME);
        // The default for players with no permission configured is synced to
        // the store so the core can resolve permissions on its own.
        store().setDefaultPublicPermissions(ClaimsConfig.defaultPublicPermissions());
        // Every store mutation now reaches onStoreChanged, which handles both the GUI refresh and
        // the API events.
        store().addListener(this::onStoreChanged);
        this.greetings = new ClaimGreetings(this, server);
    }

    @Nullable
    public static ClaimsService get() {
        return instance;
    }

    public static void start(MinecraftServer server) {
        ClaimsService service = new ClaimsService(server);
        // The instance is published before API registration, so get() already returns it by the
        // time API consumers are handed the service.
        instance = service;
        ClaimsApiProvider.register(service);
    }

    public static void stop() {
        ClaimsService service = instance;
        if (service != null) ClaimsApiProvider.unregister(service);
        // After this, get() returns null and currentLimits() falls back to config-only limits.
        instance = null;
    }

    public MinecraftServer server() {
        return this.server;
    }

    public ClaimStore store() {
        return this.data.store();
    }

    /** The limits in force: config plus per-player overrides. */
    public ClaimLimits limits() {
        // The limits are rebuilt from current config and stored overrides on every call rather
        // than cached.
        return ClaimsConfig.limits(store().perPlayer());
    }

    /** Current limits, even when called before the server is up. */
    public static ClaimLimits currentLimits() {
        ClaimsService s = get();
        return s == null ? ClaimsConfig.limits() : s.limits();
    }

    /** Per-player limit override; `null` restores the configured default. */
    public void setPlayerLimit(UUID player, PlayerLimits.Key key, @Nullable Integer value) {
        store().setPlayerLimit(player, key, value);
        // Marking the saved data dirty makes the next world save write the override.
        this.data.setDirty();
        // Immediately reflect: the player's own maxs and the usage panel.
        this.guiDirty = true;
    }

    // --- identity ----------------------------------------------------------

    /** The claims' dimension identifier, e.g. `minecraft:overworld`. */
    public static String dimensionId(Level level) {
        return level.dimension().location().toString();
    }

    // --- admin bypass ------------------------------------------------------

    public boolean isAdmin(ServerPlayer player) {
        // This is the vanilla operator permission level from config; for example, with 2
        // configured, operators at level 2 or above qualify.
        return player.hasPermissions(ClaimsConfig.SERVER.adminPermissionLevel.get());
    }

    /** Admin bypass mode active (permission + explicit toggle). */
    public boolean isBypassing(ServerPlayer player) {
        // The admin check is repeated each time, so a toggle left on has no effect once the player
        // no longer has the required level.
        return this.bypass.contains(player.getUUID()) && isAdmin(player);
    }

    /** @return the resulting state of the toggle. */
    public boolean toggleBypass(ServerPlayer player) {
        // remove() returns true when the entry existed, so a player who had bypass ends up off;
        // otherwise they are added and end up on.
        boolean on = !this.bypass.remove(player.getUUID());
        if (on) this.bypass.add(player.getUUID());
        // GUIs are refreshed because payloads carry the bypass state and the list of claims an
        // admin can manage.
        this.guiDirty = true;
        return on;
    }

    public ClaimStore.Actor actor(ServerPlayer player) {
        // Bypass is captured at call time so the store can apply it in its own permission checks.
        return new ClaimStore.Actor(player.getUUID(), player.getGameProfile().getName(), isBypassing(player));
    }

    // --- claims & permissions ----------------------------------------------

    /** The chunk where the server's overworld spawn lives; `null` in other dimensions. */
    @Nullable
    public Long spawnChunk(ServerLevel level) {
        // Outside the overworld the result is null; otherwise it is the packed key of the chunk
        // holding the world spawn.
        if (level.dimension() != Level.OVERWORLD) return null;
        return ChunkPos.asLong(level.getSharedSpawnPos());
    }

    @Nullable
    public Claim claimAt(Level level, BlockPos pos) {
        // Positions are reduced to packed chunk keys, so every block of a chunk resolves to the
        // same claim.
        return this.store().claimAt(dimensionId(level), ChunkPos.asLong(pos));
    }

    /**
     * Checks whether `player` (`null` = system/unknown actor) has a
     * permission in the position's chunk. Admin bypass passes.
     */
    public boolean allows(@Nullable Player player, Level level, BlockPos pos, Permission permission) {
        Claim claim = claimAt(level, pos);
        // Unclaimed land allows everything, before any player or bypass check.
        if (claim == null) return true;
        // Bypass applies only to server players; anyone else, including a null player, goes to the
        // resolver, with a null id for a null player.
        if (player instanceof ServerPlayer sp && isBypassing(sp)) return true;
        return PermissionResolver.has(claim, player == null ? null : player.getUUID(), permission);
    }

    /** Whether an environment flag is enabled in the position's claim. */
    public boolean flag(Level level, BlockPos pos, Permission flag) {
        Claim claim = claimAt(level, pos);
        // Unclaimed positions report every flag as enabled.
        return claim == null || claim.flag(flag);
    }

    /**
     * Whether a movement between two positions is allowed in claim terms:
     * moving into a claimed chunk is only allowed from a chunk claimed by the
     * same owner. Staying in a chunk or moving into unclaimed land is always
     * allowed.
     */
    public boolean canCross(Level level, BlockPos from, BlockPos to) {
        long a = ChunkPos.asLong(from);
        long b = ChunkPos.asLong(to);
        // Moving within one chunk is never checked against claims.
        if (a == b) return true;
        String dim = dimensionId(level);
        Claim target = this.store().claimAt(dim, b);
        if (target == null) return true;
        Claim source = this.store().claimAt(dim, a);
        // Coming from wilderness, source is null, so entering any claim is refused; going from one
        // of an owner's claims into another of theirs passes.
        return source != null && source.owner().equals(target.owner());
    }

    /** HUD message when an interaction is denied, deduplicated by cooldown. */
    public void notifyDenied(Player player, Level level, BlockPos pos, Permission permission) {
        if (!(player instanceof ServerPlayer sp)) return;
        // The cooldown is measured in server ticks; for example, with a 40-tick cooldown a second
        // denial 30 ticks later is dropped silently.
        long now = this.server.getTickCount();
        Long last = this.lastDenial.get(sp.getUUID());
        if (last != null && now - last < ClaimsConfig.SERVER.denialMessageCooldownTicks.get()) return;
        // There is one timestamp per player, shared across all permissions and locations.
        this.lastDenial.put(sp.getUUID(), now);
        Claim claim = claimAt(level, pos);
        // "?" is shown if no claim is found at the position.
        String owner = claim == null ? "?" : claim.ownerName();
        Component perm =
                ServerLang.tr(sp, permission.translationKey());
        sp.displayClientMessage(ServerLang.tr(sp, "dioaddons_claims.denied", owner, perm), true);
    }

    // --- player lifecycle --------------------------------------------------

    public void onPlayerLogin(ServerPlayer player) {
        // The stored name for this UUID is refreshed on every login.
        this.store().updatePlayerName(player.getUUID(), player.getGameProfile().getName());
    }

    public void onPlayerLogout(ServerPlayer player) {
        // Clearing every per-player map here keeps them limited to online players. Greetings also
        // forget the player's last claim, so logging back in inside a claim counts as entering it.
        this.subscribers.remove(player.getUUID());
        this.lastDenial.remove(player.getUUID());
        this.bypass.remove(player.getUUID());
        this.greetings.onLogout(player);
    }

    // --- GUI subscription --------------------------------------------------

    /** Resolves a player by name (online first, then the server profile cache). */
    public Optional<GameProfile> findProfile(String name) {
        ServerPlayer online = this.server.getPlayerList().getPlayerByName(name);
        // An online player is taken directly, and the profile cache is consulted only when the
        // name is not online.
        if (online != null) return Optional.of(online.getGameProfile());
        // The profile cache may be absent.
        GameProfileCache cache = this.server.getProfileCache();
        return cache == null ? Optional.empty() : cache.get(name);
    }

    /** Subscribes a player's GUI with a clamped radius and sends the state. */
    public void subscribe(ServerPlayer player, int requestedRadius) {
        // computeIfAbsent keeps an existing subscription, so subscribing again only changes the
        // radius.
        Subscription sub = this.subscribers.computeIfAbsent(player.getUUID(), id -> new Subscription());
        // For example, with a configured maximum of 16, a request of 0 becomes 1 and a request of
        // 50 becomes 16.
        sub.radius = Math.max(1, Math.min(requestedRadius, ClaimsConfig.SERVER.guiMaxRadius.get()));
        // The state is sent immediately rather than waiting for the next dirty or moved tick.
        sendState(player, null);
    }

    public void unsubscribe(ServerPlayer player) {
        this.subscribers.remove(player.getUUID());
    }

    public boolean isSubscribed(ServerPlayer player) {
        return this.subscribers.containsKey(player.getUUID());
    }

    /** Sends a full snapshot to a player if they have an open GUI. */
    public void sendState(ServerPlayer player, StatePayload.@Nullable Feedback feedback) {
        Subscription sub = this.subscribers.get(player.getUUID());
        // A subscription alone is not enough, because the client must also have the StatePayload
        // channel registered.
        if (sub == null || !player.connection.hasChannel(StatePayload.TYPE)) {
            // No GUI: if there is feedback it degrades to an action bar message.
            if (feedback != null)
                player.displayClientMessage(ServerLang.tr(player, feedback.key(), feedback.args().toArray()), true);
            return;
        }
        ChunkPos center = player.chunkPosition();
        // The recorded center and dimension are what tick() compares against to detect movement.
        sub.center = center.toLong();
        sub.dimension = dimensionId(player.level());
        PacketDistributor.sendToPlayer(player, buildState(player, center, sub.radius, feedback));
    }

    /** Recomputes/re-sends GUIs: only when camera moves or state changes. */
    public void tick() {
        this.greetings.tick();
        // The flag is consumed before the empty check, so changes made while nobody is subscribed
        // do not trigger a later resend.
        boolean all = this.guiDirty;
        this.guiDirty = false;
        if (this.subscribers.isEmpty()) return;
        // Movement is polled every 10 server ticks, while dirty state is re-sent on any tick.
        boolean checkMoves = this.server.getTickCount() % 10 == 0;

        // The loop iterates a copy because entries are removed inside it.
        for (Map.Entry<UUID, Subscription> entry : List.copyOf(this.subscribers.entrySet())) {
            ServerPlayer player = this.server.getPlayerList().getPlayer(entry.getKey());
            // Subscriptions whose player is not online are dropped here.
            if (player == null) {
                this.subscribers.remove(entry.getKey());
                continue;
            }
            Subscription sub = entry.getValue();
            // On non-polling ticks moved stays false even if the player has already changed chunk.
            boolean moved = checkMoves && (player.chunkPosition().toLong() != sub.center
                    || !dimensionId(player.level()).equals(sub.dimension));
            if (!all && !moved) continue;
            sendState(player, null);
        }
    }

    private StatePayload buildState(
            ServerPlayer player, ChunkPos center, int radius, StatePayload.@Nullable Feedback feedback) {
        String dim = dimensionId(player.level());
        UUID me = player.getUUID();
        boolean bypassing = isBypassing(player);

        // The grid is square and stored row-major; for example, radius 2 gives 5 by 5, or 25
        // cells.
        int size = radius * 2 + 1;
        int[] cells = new int[size * size];
        Map<UUID, Integer> gridIndex = new LinkedHashMap<>();
        List<StatePayload.GridClaim> gridClaims = new ArrayList<>();

        // Detailed claims (permissions/members/chunks): only those manageable.
        // Admin sees everyone else's too, so delegation can be done from the GUI.
        Map<UUID, Claim> manageable = new LinkedHashMap<>();
        // The player's own claims come first, and the LinkedHashMap keeps that insertion order in
        // the details list.
        for (Claim c : this.store().claimsOf(me)) manageable.put(c.id(), c);
        // Only with active bypass are other owners' claims appended, sorted case-insensitively by
        // owner name and then by claim name.
        if (bypassing)
            this.store().all().stream()
                    .filter(c -> !c.isOwner(me))
                    .sorted(Comparator.comparing((Claim c) -> c.ownerName().toLowerCase(Locale.ROOT))
                            .thenComparing(c -> c.name().toLowerCase(Locale.ROOT)))
                    .forEach(c -> manageable.put(c.id(), c));

        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                // Columns map to x and rows to z around the center; for example, radius 2 and
                // center (10, 5) put row 0, column 0 at chunk (8, 3).
                long chunk = ChunkPos.asLong(center.x - radius + col, center.z - radius + row);
                Claim c = this.store().claimAt(dim, chunk);
                if (c == null) {
                    // -1 marks an unclaimed chunk.
                    cells[row * size + col] = -1;
                    continue;
                }
                Integer idx = gridIndex.get(c.id());
                // Each claim is listed once in gridClaims, and cells hold its index, so all cells
                // of one claim share a single entry.
                if (idx == null) {
                    byte relation;
                    // The codes are 0 for own, 3 for foreign while bypassing, 1 for member and 2
                    // for other. Bypass is tested before membership, so a bypassing admin sees 3
                    // even on claims they belong to.
                    if (c.isOwner(me)) relation = StatePayload.OWN;
                    else if (bypassing) relation = StatePayload.ADMIN_EDITABLE;
                    else if (c.isMember(me)) relation = StatePayload.MEMBER;
                    else relation = StatePayload.OTHER;
                    idx = gridClaims.size();
                    gridIndex.put(c.id(), idx);
                    gridClaims.add(new StatePayload.GridClaim(c.id(), c.name(), c.ownerName(), relation));
                }
                cells[row * size + col] = idx;
            }
        }

        List<StatePayload.ClaimDetail> details = new ArrayList<>();
        for (Claim c : manageable.values()) {
            List<StatePayload.Member> members = new ArrayList<>();
            for (ClaimMember m : c.members())
                members.add(new StatePayload.Member(m.id(), m.name(), Permission.toMask(m.permissions())));
            details.add(new StatePayload.ClaimDetail(c.id(), c.name(), c.owner(), c.ownerName(), c.dimension(),
                    c.chunks().size(), Permission.toMask(c.publicPermissions()), members, c.settings()));
        }

        List<String> online = new ArrayList<>();
        for (ServerPlayer p : this.server.getPlayerList().getPlayers())
            if (!p.getUUID().equals(me)) online.add(p.getGameProfile().getName());

        ClaimLimits limits = limits();
        // isAdmin(player) reflects operator level alone, while bypassing also requires the bypass
        // toggle; both are sent.
        return new StatePayload(
                dim,
                center.x,
                center.z,
                radius,
                gridClaims,
                cells,
                details,
                this.store().chunkCount(me),
                limits.maxChunksFor(me),
                this.store().claimsOf(me).size(),
                limits.maxClaimsFor(me),
                isAdmin(player),
                bypassing,
                online,
                feedback);
    }

    // --- public API: events & queries --------------------------------------

    private void onStoreChanged(ClaimStore.ChangeType type, Claim claim) {
        // Any store change dirties all GUIs, even when no API listener is registered.
        this.guiDirty = true;
        if (this.apiListeners.isEmpty()) return;
        ClaimChangeListener.ClaimChange change = new ClaimChangeListener.ClaimChange(
                ClaimChangeListener.Type.valueOf(type.name()), snapshot(claim));
        // CopyOnWriteArrayList lets listeners be added or removed during delivery without
        // disturbing this loop.
        for (ClaimChangeListener l : this.apiListeners) {
            try {
                l.onClaimChanged(change);
            } catch (RuntimeException e) {
                LogUtils.getLogger().error("Claim listener failed", e);
            }
        }
    }

    private static ClaimInfo snapshot(Claim c) {
        // API consumers receive a ClaimInfo record built from the claim's fields, not the Claim
        // itself.
        return new ClaimInfo(c.id(), c.name(), c.owner(), c.ownerName(), c.dimension(), c.chunks());
    }

    @Override
    public Optional<ClaimInfo> claimAt(String dimension, int chunkX, int chunkZ) {
        // The coordinates are packed the same way as internal chunk keys, and an unclaimed chunk
        // yields an empty Optional.
        return Optional.ofNullable(this.store().claimAt(dimension, ChunkPos.asLong(chunkX, chunkZ)))
                .map(ClaimsService::snapshot);
    }

    public Collection<ClaimInfo> claimsIn(String dimension) {
        return this.store().claimsIn(dimension).stream().map(ClaimsService::snapshot).toList();
    }

    public Collection<ClaimInfo> allClaims() {
        return this.store().all().stream().map(ClaimsService::snapshot).toList();
    }

    public void addListener(ClaimChangeListener listener) {
        this.apiListeners.add(listener);
    }

    public void removeListener(ClaimChangeListener listener) {
        this.apiListeners.remove(listener);
    }
}
