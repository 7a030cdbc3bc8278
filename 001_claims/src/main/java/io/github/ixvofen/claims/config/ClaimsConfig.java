/*
 * Declares the mod's server and client configuration with NeoForge's ModConfigSpec and turns the
 * current server values into core objects. A static initializer builds each spec once, when the
 * class loads. It keeps both the typed value holders and the finished spec that gets registered.
 * Other code reads values through SERVER and CLIENT. The limits() and defaultPublicPermissions()
 * methods read the server values again at every call and cache nothing.
 */
package io.github.ixvofen.claims.config;

import io.github.ixvofen.claims.core.ClaimLimits;
import io.github.ixvofen.claims.core.Permission;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class ClaimsConfig {

    public static final Server SERVER;
    public static final ModConfigSpec SERVER_SPEC;
    public static final Client CLIENT;
    public static final ModConfigSpec CLIENT_SPEC;

    static {
        // configure runs the constructor against the builder, then builds the spec from everything
        // that constructor defined. The pair holds the value holders on the left and the finished
        // spec on the right.
        Pair<Server, ModConfigSpec> server = new ModConfigSpec.Builder().configure(Server::new);
        SERVER = server.getLeft();
        SERVER_SPEC = server.getRight();

        Pair<Client, ModConfigSpec> client = new ModConfigSpec.Builder().configure(Client::new);
        CLIENT = client.getLeft();
        CLIENT_SPEC = client.getRight();
    }

    private ClaimsConfig() {
    }

    public static final class Server {
        /**
         * Each holder returns the value currently loaded, and callers call get() when they need
         * it, so no number is fixed when the object is built.
         */
        public final ModConfigSpec.IntValue maxChunksPerPlayer;
        public final ModConfigSpec.IntValue maxClaimsPerPlayer;
        public final ModConfigSpec.BooleanValue requireContiguous;
        public final ModConfigSpec.IntValue minSpawnDistance;
        public final ModConfigSpec.IntValue maxMembersPerClaim;
        public final ModConfigSpec.ConfigValue<List<? extends String>> defaultPublicPermissions;
        public final ModConfigSpec.IntValue guiMaxRadius;
        public final ModConfigSpec.IntValue adminPermissionLevel;
        public final ModConfigSpec.IntValue denialMessageCooldownTicks;
        public final ModConfigSpec.BooleanValue greetingsEnabled;
        public final ModConfigSpec.EnumValue<GreetingDisplay> greetingDisplay;
        public final ModConfigSpec.IntValue alarmCooldownSeconds;

        Server(ModConfigSpec.Builder b) {
            // push and pop open and close a named section. Every push here is matched by a pop
            // before the next section starts, otherwise later keys would be nested under the wrong
            // section.
            b.push("limits");
            maxChunksPerPlayer = b
                    .comment("Maximum number of chunks a player can own, across all of their claims.",
                            "Being a member of other players' claims does not count.")
                    .defineInRange("maxChunksPerPlayer", 100, 0, 1_000_000);
            maxClaimsPerPlayer = b
                    .comment("Maximum number of separate claims a player can own.")
                    .defineInRange("maxClaimsPerPlayer", 10, 0, 10_000);
            requireContiguous = b
                    .comment("If true, the chunks of one claim must share an edge, and releasing a",
                            "chunk that would split a claim in two is refused.")
                    .define("requireContiguous", true);
            minSpawnDistance = b
                    .comment("Minimum distance in chunks between a claimed chunk and the overworld",
                            "spawn chunk. 0 disables the check.")
                    .defineInRange("minSpawnDistance", 0, 0, 10_000);
            maxMembersPerClaim = b
                    .comment("Maximum number of friends that can be added to one claim.")
                    .defineInRange("maxMembersPerClaim", 32, 0, 1_000);
            b.pop();

            b.push("defaults");
            // The default is an empty list. The supplier gives the value for a newly added entry.
            // The validator accepts only strings that Permission.byId resolves, so a mistyped id
            // fails validation. The list of valid values in the comment is built from allIds()
            // when the spec is built.
            defaultPublicPermissions = b
                    .comment("Public permissions given to newly created claims.",
                            "Valid values: " + String.join(", ", allIds()))
                    .defineListAllowEmpty("defaultPublicPermissions", List.of(), () -> "interact_blocks",
                            o -> o instanceof String s && Permission.byId(s).isPresent());
            b.pop();

            b.push("misc");
            // Uses the same 2 to 64 range as Client.gridRadius, so the server limit can be set to
            // match any client setting.
            guiMaxRadius = b
                    .comment("Largest grid radius (in chunks) a client may request and edit from the GUI.",
                            "Chunks further than this from the player are rejected by the server.")
                    .defineInRange("guiMaxRadius", 16, 2, 64);
            // The range 0 to 4 matches the vanilla operator permission levels, and the default is
            // 2.
            adminPermissionLevel = b
                    .comment("Permission level required for /claims admin commands and bypass.")
                    .defineInRange("adminPermissionLevel", 2, 0, 4);
            denialMessageCooldownTicks = b
                    .comment("Minimum ticks between two 'you cannot do that here' messages",
                            "sent to the same player.")
                    .defineInRange("denialMessageCooldownTicks", 40, 0, 1200);
            b.pop();

            b.push("greetings");
            greetingsEnabled = b
                    .comment("Owners can set a welcome and a farewell notification for their claims, and a",
                            "visitor alarm. If false, nothing is shown or sent (the settings are kept).")
                    .define("enabled", true);
            greetingDisplay = b
                    .comment("How welcome and farewell notifications are shown: TITLE (title and subtitle",
                            "in the middle of the screen), ACTION_BAR (above the hotbar) or CHAT. All work on vanilla clients.")
                    .defineEnum("display", GreetingDisplay.TITLE);
            // The upper bound of 86,400 seconds is one day (24 × 60 × 60).
            alarmCooldownSeconds = b
                    .comment("The visitor alarm tells about the same visitor in the same claim at most",
                            "once in this many seconds.")
                    .defineInRange("alarmCooldownSeconds", 120, 0, 86_400);
            b.pop();
        }
    }

    public static final class Client {
        public final ModConfigSpec.IntValue gridRadius;

        Client(ModConfigSpec.Builder b) {
            // A radius r gives a square 2r+1 chunks wide: 10 gives 21x21, the minimum 2 gives 5x5
            // and the maximum 64 gives 129x129.
            gridRadius = b.comment("Radius in chunks of the claims grid (10 = 21x21). The server may lower it.")
                    .defineInRange("gridRadius", 10, 2, 64);
        }
    }

    /** How welcome/farewell notifications are shown to players. */
    public enum GreetingDisplay {
        TITLE, ACTION_BAR, CHAT
    }

    /**
     * Uses PerPlayer.NONE, so every quota is exactly the configured server value, whoever the
     * player is.
     */
    public static ClaimLimits limits() {
        return limits(ClaimLimits.PerPlayer.NONE);
    }

    /** The configured limits, with per-player overrides applied to the quotas. */
    public static ClaimLimits limits(ClaimLimits.PerPlayer perPlayer) {
        // The arguments must follow the order of the ClaimLimits record components: chunks,
        // claims, contiguity, spawn distance, members, then the per-player hook.
        return new ClaimLimits(
                SERVER.maxChunksPerPlayer.get(),
                SERVER.maxClaimsPerPlayer.get(),
                SERVER.requireContiguous.get(),
                SERVER.minSpawnDistance.get(),
                SERVER.maxMembersPerClaim.get(),
                perPlayer);
    }

    public static EnumSet<Permission> defaultPublicPermissions() {
        // Unknown ids are skipped instead of causing a failure. Duplicates collapse because the
        // result is a set, and an empty configured list gives an empty set.
        EnumSet<Permission> set = EnumSet.noneOf(Permission.class);
        for (String raw : SERVER.defaultPublicPermissions.get()) {
            Permission.byId(raw).ifPresent(set::add);
        }
        return set;
    }

    private static List<String> allIds() {
        // Lists the ids in Permission declaration order. It is used only to build the comment text
        // of the defaultPublicPermissions entry.
        return Arrays.stream(Permission.values()).map(Permission::id).toList();
    }
}
