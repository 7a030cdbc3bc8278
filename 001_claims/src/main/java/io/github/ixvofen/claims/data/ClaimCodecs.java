/*
 * Defines the DataFixerUpper codecs that turn the claim model into a serialisable tree and back.
 * encode copies the store's claims and per-player limit overrides into codec-only records
 * (StoredClaim, StoredLimits) wrapped in a Root stamped with FORMAT_VERSION. decode first runs
 * migrate on the raw Dynamic so ROOT only parses current-shape data, then loads each claim and
 * limit into the store the caller passes in. The codecs are immutable static values built once and
 * shared by both directions.
 */
package io.github.ixvofen.claims.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.ixvofen.claims.core.Claim;
import io.github.ixvofen.claims.core.ClaimFactory;
import io.github.ixvofen.claims.core.ClaimMember;
import io.github.ixvofen.claims.core.ClaimSettings;
import io.github.ixvofen.claims.core.ClaimStore;
import io.github.ixvofen.claims.core.Permission;
import io.github.ixvofen.claims.core.PlayerLimits;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Codecs for the claim data model and for the overall {@link ClaimStore}. The store codec encodes a {@code formatVersion}
 * field so the on-disk layout can evolve: {@link #decode} migrates older versions forward and rejects newer ones.
 */
public final class ClaimCodecs {

    /** Current on-disk format version. Bump when changing the layout and add a migration step in {@link #migrate}. */
    public static final int FORMAT_VERSION = 2;

    private ClaimCodecs() {}

    /** A {@link UUID} stored as its canonical string form. */
    public static final Codec<UUID> UUID_CODEC = Codec.STRING.comapFlatMap(
            s -> {
                // A malformed string becomes a DataResult error instead of an exception, so a bad
                // id is reported through the normal parse-error path.
                try {
                    return DataResult.success(UUID.fromString(s));
                } catch (IllegalArgumentException e) {
                    return DataResult.error(() -> "Invalid UUID: " + s);
                }
            },
            UUID::toString);

    /** An {@link EnumSet} of {@link Permission} stored by id, skipping unknown ids. */
    public static final Codec<EnumSet<Permission>> PERMISSIONS = Codec.STRING.listOf()
            .xmap(names -> {
                        // Unknown ids are dropped silently and duplicates collapse in the EnumSet,
                        // so two copies of a known id plus one unknown id re-encode as that single
                        // id, written in the enum's declaration order.
                        EnumSet<Permission> set = EnumSet.noneOf(Permission.class);
                        for (String n : names) {
                            Permission.byId(n).ifPresent(set::add);
                        }
                        return set;
                    },
                    set -> set.stream().map(Permission::id).toList());

    /**
     * Only id is required; a member without name or permissions decodes with "" and an empty set.
     */
    public static final Codec<ClaimMember> MEMBER = RecordCodecBuilder.create(i -> i.group(
            UUID_CODEC.fieldOf("id").forGetter(ClaimMember::id),
            Codec.STRING.optionalFieldOf("name", "").forGetter(ClaimMember::name),
            PERMISSIONS.optionalFieldOf("permissions", EnumSet.noneOf(Permission.class)).forGetter(ClaimMember::permissions)
    ).apply(i, ClaimMember::new));

    /** Editable claim settings — all fields optional. */
    public static final Codec<ClaimSettings> SETTINGS = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("welcome_title", "").forGetter(ClaimSettings::welcomeTitle),
            Codec.STRING.optionalFieldOf("welcome", "").forGetter(ClaimSettings::welcome),
            Codec.STRING.optionalFieldOf("farewell_title", "").forGetter(ClaimSettings::farewellTitle),
            Codec.STRING.optionalFieldOf("farewell", "").forGetter(ClaimSettings::farewell),
            Codec.BOOL.optionalFieldOf("alarm_owner", false).forGetter(ClaimSettings::alarmOwner),
            Codec.BOOL.optionalFieldOf("alarm_members", false).forGetter(ClaimSettings::alarmMembers)
    ).apply(i, ClaimSettings::new));

    /** A player's limit overrides; absent fields are left unset. */
    record StoredLimits(UUID player, Optional<Integer> chunks, Optional<Integer> claims, Optional<Integer> members) {}

    /**
     * Each limit is an Optional, so an override that was never set is left out of the file and
     * decode sets only the keys actually written.
     */
    static final Codec<StoredLimits> LIMITS = RecordCodecBuilder.create(i -> i.group(
            UUID_CODEC.fieldOf("player").forGetter(StoredLimits::player),
            Codec.INT.optionalFieldOf("chunks").forGetter(StoredLimits::chunks),
            Codec.INT.optionalFieldOf("claims").forGetter(StoredLimits::claims),
            Codec.INT.optionalFieldOf("members").forGetter(StoredLimits::members)
    ).apply(i, StoredLimits::new));

    /** The codec view of a {@link Claim}; converted to/from the real record for the (de)serialization boundary only. */
    record StoredClaim(UUID id, String name, UUID owner, String ownerName, String dimension,
                       List<Long> chunks, List<ClaimMember> members, EnumSet<Permission> publicPermissions,
                       ClaimSettings settings) {
        static StoredClaim of(Claim c) {
            return new StoredClaim(c.id(), c.name(), c.owner(), c.ownerName(), c.dimension(),
                    new ArrayList<>(c.chunks()), new ArrayList<>(c.members()), c.publicPermissions(), c.settings());
        }

        /**
         * Rebuilding goes through ClaimFactory.create with every stored field rather than
         * constructing Claim directly.
         */
        Claim toClaim() {
            return ClaimFactory.create(id, name, owner, ownerName, dimension,
                    chunks, members, publicPermissions, settings);
        }
    }

    /**
     * id, name, owner, dimension and chunks are required and a claim missing one fails to parse;
     * owner_name, members, public and settings fall back to "", an empty list, an empty set and
     * ClaimSettings.DEFAULT. Chunks are stored as plain longs.
     */
    static final Codec<StoredClaim> CLAIM = RecordCodecBuilder.create(i -> i.group(
            UUID_CODEC.fieldOf("id").forGetter(StoredClaim::id),
            Codec.STRING.fieldOf("name").forGetter(StoredClaim::name),
            UUID_CODEC.fieldOf("owner").forGetter(StoredClaim::owner),
            Codec.STRING.optionalFieldOf("owner_name", "").forGetter(StoredClaim::ownerName),
            Codec.STRING.fieldOf("dimension").forGetter(StoredClaim::dimension),
            Codec.LONG.listOf().fieldOf("chunks").forGetter(StoredClaim::chunks),
            MEMBER.listOf().optionalFieldOf("members", List.of()).forGetter(StoredClaim::members),
            PERMISSIONS.optionalFieldOf("public", EnumSet.noneOf(Permission.class))
                    .forGetter(StoredClaim::publicPermissions),
            SETTINGS.optionalFieldOf("settings", ClaimSettings.DEFAULT).forGetter(StoredClaim::settings)
    ).apply(i, StoredClaim::new));

    /** The v2 envelope. {@code player_limits} is optional and defaults to empty. */
    record Root(int formatVersion, List<StoredClaim> claims, List<StoredLimits> playerLimits) {}

    /**
     * format_version is required here, which decode always satisfies because migrate writes it
     * before parsing; an absent player_limits gives an empty list.
     */
    static final Codec<Root> ROOT = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("format_version").forGetter(Root::formatVersion),
            CLAIM.listOf().fieldOf("claims").forGetter(Root::claims),
            LIMITS.listOf().optionalFieldOf("player_limits", List.of()).forGetter(Root::playerLimits)
    ).apply(i, Root::new));

    /** Encodes the store as a versioned document. */
    public static <T> DataResult<T> encode(ClaimStore store, DynamicOps<T> ops) {
        // Every claim is snapshotted through StoredClaim.of, and the version written is always
        // FORMAT_VERSION whatever version was loaded.
        List<StoredClaim> list = store.all().stream().map(StoredClaim::of).toList();
        List<StoredLimits> limits = new ArrayList<>();
        // The three keys are read as Optionals, so unset overrides are omitted from the output
        // rather than written as a value.
        store.playerLimits().forEach((player, l) -> limits.add(new StoredLimits(player,
                l.get(PlayerLimits.Key.CHUNKS), l.get(PlayerLimits.Key.CLAIMS), l.get(PlayerLimits.Key.MEMBERS))));
        return ROOT.encodeStart(ops, new Root(FORMAT_VERSION, list, limits));
    }

    /**
     * Loads a versioned document into {@code store}. The document is {@link #migrate}d to the current version before
     * the {@link #ROOT} codec parses it.
     */
    public static <T> DataResult<ClaimStore> decode(Dynamic<T> input, ClaimStore store) {
        // migrate runs outside the DataResult chain, so a too-new file throws
        // IllegalStateException to the caller instead of producing an error result.
        Dynamic<T> migrated = migrate(input);
        // Claims load before limits, each in file order, into the caller's store, which is also
        // the value returned.
        return ROOT.parse(migrated).map(root -> {
            for (StoredClaim sc : root.claims()) {
                store.load(sc.toClaim());
            }
            for (StoredLimits l : root.playerLimits()) {
                // Only present keys are applied, so an entry holding just chunks leaves that
                // player's claim and member limits as they were.
                l.chunks().ifPresent(v -> store.setPlayerLimit(l.player(), PlayerLimits.Key.CHUNKS, v));
                l.claims().ifPresent(v -> store.setPlayerLimit(l.player(), PlayerLimits.Key.CLAIMS, v));
                l.members().ifPresent(v -> store.setPlayerLimit(l.player(), PlayerLimits.Key.MEMBERS, v));
            }
            return store;
        });
    }

    /**
     * Raw-data version migration: reads {@code format_version} and walks the document forward to
     * {@link #FORMAT_VERSION} (missing / pre-versioned files are treated as 1). Migrations run on the dynamic form so
     * the {@link #ROOT} codec only ever sees current-shape data. A document with a newer format version is
     * rejected outright rather than partially parsed.
     */
    static <T> Dynamic<T> migrate(Dynamic<T> input) {
        // A missing or non-numeric format_version reads as 1.
        int version = input.get("format_version").asInt(1);
        // With FORMAT_VERSION 2, a file marked 3 stops here while 1 or 2 continue.
        if (version > FORMAT_VERSION) {
            throw new IllegalStateException("Claims data format " + version + " is newer than supported "
                    + FORMAT_VERSION + ". Refusing to load to avoid data loss.");
        }
        // v1 (and pre-versioned) files need no structural change: `player_limits` is optional and defaults to empty.
        return input.set("format_version", input.createInt(FORMAT_VERSION));
    }
}
