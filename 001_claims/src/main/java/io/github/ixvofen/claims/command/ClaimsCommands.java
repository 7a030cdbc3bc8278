/*
 * Adds the player and admin chat commands of the claims system to the Brigadier dispatcher and
 * turns each call into a request to the running claims service and its store. Every handler
 * follows the same path: it finds the claim or chunk under the player, checks the player may act
 * on it, sends the change to the store, then maps the returned result to a translated success or
 * failure message. Handlers return 1 on success, 0 on failure, and the list commands return the
 * number of claims shown. No state is kept between calls. The service is looked up anew on every
 * call, so the commands work only while it runs.
 */
package io.github.ixvofen.claims.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import io.github.ixvofen.claims.config.ClaimsConfig;
import io.github.ixvofen.claims.core.Claim;
import io.github.ixvofen.claims.core.ClaimLimits;
import io.github.ixvofen.claims.core.ClaimMember;
import io.github.ixvofen.claims.core.ClaimResult;
import io.github.ixvofen.claims.core.ClaimSettings;
import io.github.ixvofen.claims.core.ClaimStore;
import io.github.ixvofen.claims.core.Permission;
import io.github.ixvofen.claims.core.PermissionResolver;
import io.github.ixvofen.claims.core.PermissionTemplate;
import io.github.ixvofen.claims.core.PlayerLimits;
import io.github.ixvofen.claims.network.OpenScreenPayload;
import io.github.ixvofen.claims.server.ClaimsService;
import io.github.ixvofen.claims.server.ServerLang;
import io.github.ixvofen.claimsapi.ChunkCoord;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registers the claim commands: {@code /claim}, {@code /unclaim} and {@code /claims}.
 */
public final class ClaimsCommands {
    /**
     * The class holds only static members, so it is never instantiated.
     */
    private ClaimsCommands() {}

    /**
     * Tab completion only; it offers every permission id. The typed word is still checked by
     * permission() when the command runs, so an unknown id fails there.
     */
    private static final SuggestionProvider<CommandSourceStack> PERMISSIONS =
            (ctx, b) -> SharedSuggestionProvider.suggest(Arrays.stream(Permission.values()).map(Permission::id), b);
    /**
     * Offers only the player-scoped permissions. Nothing stops a player from typing any other
     * word, so setMemberPermission still checks the scope itself.
     */
    private static final SuggestionProvider<CommandSourceStack> MEMBER_PERMISSIONS =
            (ctx, b) -> SharedSuggestionProvider.suggest(Permission.playerPermissions().stream().map(Permission::id), b);
    /**
     * Offers template ids for the trust and permission template nodes. The typed word is resolved,
     * and rejected if unknown, by template().
     */
    private static final SuggestionProvider<CommandSourceStack> TEMPLATES =
            (ctx, b) -> SharedSuggestionProvider.suggest(Arrays.stream(PermissionTemplate.values()).map(PermissionTemplate::id), b);

    /**
     * Must be called with the command registration event. The limit suggestions are defined
     * further down, but they are only read when this runs, after the class has finished loading.
     */
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // The name is a greedy string, so it takes the rest of the line, spaces included. With no
        // name, claim() gets null.
        d.register(Commands.literal("claim")
                .executes(ctx -> claim(ctx, null))
                .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(ctx -> claim(ctx, StringArgumentType.getString(ctx, "name")))));
        d.register(Commands.literal("unclaim")
                .executes(ClaimsCommands::unclaim));

        // Plain /claims and /claims help both print the help. Trust without a template falls back
        // to MEMBER, and permission template runs the same trust handler, so both paths replace
        // the member's permissions with the chosen template's set.
        d.register(Commands.literal("claims")
                .executes(ClaimsCommands::help)
                .then(Commands.literal("help").executes(ClaimsCommands::help))
                .then(Commands.literal("menu").executes(ClaimsCommands::menu))
                .then(Commands.literal("list")
                        .executes(ctx -> list(ctx, ctx.getSource().getPlayerOrException().getUUID())))
                .then(Commands.literal("info").executes(ClaimsCommands::info))
                .then(Commands.literal("rename")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ClaimsCommands::rename)))
                .then(Commands.literal("delete").executes(ClaimsCommands::delete))
                .then(Commands.literal("trust")
                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                .executes(ctx -> trust(ctx, PermissionTemplate.MEMBER))
                                .then(Commands.argument("template", StringArgumentType.word())
                                        .suggests(TEMPLATES)
                                        .executes(ctx -> trust(ctx, template(ctx))))))
                .then(Commands.literal("untrust")
                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                .executes(ClaimsCommands::untrust)))
                .then(Commands.literal("permission")
                        .then(Commands.literal("public")
                                .then(Commands.argument("permission", StringArgumentType.word())
                                        .suggests(PERMISSIONS)
                                        .then(Commands.argument("allow", BoolArgumentType.bool())
                                                .executes(ClaimsCommands::setPublic))))
                        .then(Commands.literal("member")
                                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                        .then(Commands.argument("permission", StringArgumentType.word())
                                                .suggests(MEMBER_PERMISSIONS)
                                                .then(Commands.argument("allow", BoolArgumentType.bool())
                                                        .executes(ClaimsCommands::setMemberPermission)))))
                        .then(Commands.literal("template")
                                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                        .then(Commands.argument("template", StringArgumentType.word())
                                                .suggests(TEMPLATES)
                                                .executes(ctx -> trust(ctx, template(ctx))))))
                )
                .then(Commands.literal("settings")
                        // Without arguments the current settings are shown; each subcommand changes one part.
                        .executes(ClaimsCommands::showSettings)
                        .then(greetingNode("welcome", true))
                        .then(greetingNode("farewell", false))
                        .then(Commands.literal("alarm")
                                .then(Commands.literal("owner")
                                        .then(Commands.argument("on", BoolArgumentType.bool())
                                                .executes(ctx -> alarm(ctx, true, BoolArgumentType.getBool(ctx, "on")))))
                                .then(Commands.literal("members")
                                        .then(Commands.argument("on", BoolArgumentType.bool())
                                                .executes(ctx -> alarm(ctx, false, BoolArgumentType.getBool(ctx, "on")))))))
                .then(Commands.literal("admin")
                        .requires(src -> src.hasPermission(ClaimsConfig.SERVER.adminPermissionLevel.get()))
                        .then(Commands.literal("bypass").executes(ClaimsCommands::bypass))
                        .then(Commands.literal("list")
                                .executes(ClaimsCommands::adminListAll)
                                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                        .executes(ClaimsCommands::adminListPlayer)))
                        .then(Commands.literal("delete").executes(ClaimsCommands::adminDelete))
                        .then(Commands.literal("unclaim").executes(ClaimsCommands::adminUnclaim))
                        .then(Commands.literal("transfer")
                                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                        .executes(ClaimsCommands::adminTransfer)))
                        .then(Commands.literal("limits")
                                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                        .executes(ClaimsCommands::adminShowLimits)
                                        .then(Commands.literal("reset").executes(ClaimsCommands::adminResetLimits))
                                        .then(Commands.argument("limit", StringArgumentType.word())
                                                .suggests(LIMIT_KEYS)
                                                .then(Commands.literal("default")
                                                        .executes(ctx -> adminSetLimit(ctx, null)))
                                                .then(Commands.argument("value", IntegerArgumentType.integer(0, 1_000_000))
                                                        .executes(ctx -> adminSetLimit(
                                                                ctx, IntegerArgumentType.getInteger(ctx, "value")))))))
                )
        );
    }

    /**
     * Limit names come from the PlayerLimits keys. adminSetLimit resolves the typed word again and
     * rejects unknown ones.
     */
    private static final SuggestionProvider<CommandSourceStack> LIMIT_KEYS =
            (ctx, b) -> SharedSuggestionProvider.suggest(
                    Arrays.stream(PlayerLimits.Key.values()).map(PlayerLimits.Key::id), b);

    /**
     * {@code /claims settings <welcome|farewell>} with {@code title} or {@code text}, so a
     * single part can be set from chat; {@code clear} empties both.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> greetingNode(String name, boolean welcome) {
        // One builder serves welcome and farewell. title and text each pass null for the other
        // part, so that part stays unchanged. clear passes empty strings for both, which
        // showSettings then displays as the claim name and the none label.
        return Commands.literal(name)
                .then(Commands.literal("title")
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> greeting(ctx, welcome, StringArgumentType.getString(ctx, "text"), null))))
                .then(Commands.literal("text")
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> greeting(ctx, welcome, null, StringArgumentType.getString(ctx, "text")))))
                .then(Commands.literal("clear")
                        .executes(ctx -> greeting(ctx, welcome, "", "")));
    }

    /**
     * Throws an unchecked exception, not a command syntax error, when no service instance exists,
     * so callers never receive null.
     */
    private static ClaimsService service() throws CommandSyntaxException {
        ClaimsService s = ClaimsService.get();
        if (s == null) {
            throw new IllegalStateException("Claims service is not running");
        }
        return s;
    }

    /**
     * Sends the translated message as a failure and returns 0, which Brigadier takes as an
     * unsuccessful command. Callers can return its value directly.
     */
    private static int fail(CommandSourceStack src, String key, Object... args) {
        src.sendFailure(ServerLang.tr(src, key, args));
        return 0;
    }

    /**
     * The message is translated once, before the supplier is made. The false flag keeps it from
     * being broadcast to other operators. Returns 1 for success.
     */
    private static int ok(CommandSourceStack src, String key, Object... args) {
        MutableComponent msg = ServerLang.tr(src, key, args);
        src.sendSuccess(() -> msg, false);
        return 1;
    }

    /**
     * On success the caller's arguments fill the success message. On failure only the result's own
     * key is used, with no arguments.
     */
    private static int result(CommandSourceStack src, ClaimResult result, String successKey, Object... args) {
        return result.ok() ? ok(src, successKey, args) : fail(src, result.translationKey());
    }

    /**
     * Reads the template word and turns an unknown id into a command exception. Brigadier shows
     * that to the player and the handler does not run further.
     */
    private static PermissionTemplate template(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "template");
        return PermissionTemplate.byId(id).orElseThrow(() ->
                new SimpleCommandExceptionType(ServerLang.tr(ctx.getSource(), "dioaddons_claims.error.unknown_template", id)).create());
    }

    /**
     * Same lookup for the permission word. For example, a typed word matching no Permission id
     * aborts the command with the unknown_permission message.
     */
    private static Permission permission(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "permission");
        return Permission.byId(id).orElseThrow(() ->
                new SimpleCommandExceptionType(ServerLang.tr(ctx.getSource(), "dioaddons_claims.error.unknown_permission", id)).create());
    }

    /**
     * A profile argument can resolve a selector or name to any number of profiles. Zero or several
     * both fail with the one_player message, so the handlers always deal with exactly one target.
     */
    private static GameProfile singleProfile(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<GameProfile> profiles = GameProfileArgument.getGameProfiles(ctx, "player");
        if (profiles.size() != 1) {
            throw new SimpleCommandExceptionType(ServerLang.tr(ctx.getSource(), "dioaddons_claims.error.one_player")).create();
        }
        return profiles.iterator().next();
    }

    /**
     * Looks up by the player's block position in their current level, so the answer depends on
     * where the command is run. The result is null on unclaimed ground.
     */
    private static Claim claimHere(ServerPlayer player) throws CommandSyntaxException {
        return service().claimAt(player.level(), player.blockPosition());
    }

    /** The claim under the player, provided they may manage it - used by the self-service commands. */
    private static Claim manageableHere(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Claim claim = claimHere(player);
        if (claim == null) {
            // The failure is already sent here, so callers just return 0 on null and don't send a
            // second message.
            fail(ctx.getSource(), "dioaddons_claims.error.not_in_claim");
            return null;
        }
        // The actor comes from the service. Whether the player may manage is decided by the
        // store's canManage, not here.
        if (!ClaimStore.canManage(service().actor(player), claim)) {
            fail(ctx.getSource(), ClaimResult.NOT_OWNER.translationKey());
            return null;
        }
        return claim;
    }

    private static Component permissionList(CommandSourceStack src, EnumSet<Permission> perms) {
        // An empty set shows the translated none label instead of an empty line.
        if (perms.isEmpty()) {
            return ServerLang.tr(src, "dioaddons_claims.info.none");
        }
        MutableComponent out = Component.empty();
        boolean first = true;
        // EnumSet iterates in the enum's declaration order, so the list always appears in the same
        // order. The first flag keeps the separator from appearing before the first entry.
        for (Permission p : perms) {
            if (!first) {
                out.append(", ");
            }
            out.append(ServerLang.tr(src, p.translationKey()));
            first = false;
        }
        return out;
    }

    // -- help -----------------------------------------------------------------

    private static int help(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // Each word becomes a translation key under dioaddons_claims.help, one chat line per
        // command, in this fixed order.
        for (String line : List.of("claim", "unclaim", "menu", "list", "info", "rename", "delete",
                "trust", "untrust", "permission_public", "permission_member",
                "permission_template", "settings", "settings_alarm")) {
            src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.help." + line), false);
        }
        // Uses the same level check as the admin node's requires, so admin help lines show only to
        // those who can run the admin commands.
        if (src.hasPermission(ClaimsConfig.SERVER.adminPermissionLevel.get())) {
            for (String line : List.of("admin_bypass", "admin_list", "admin_delete", "admin_unclaim",
                    "admin_transfer", "admin_limits")) {
                src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.help." + line), false);
            }
        }
        return 1;
    }

    // -- self service ---------------------------------------------------------

    private static int claim(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        // Fails with getPlayerOrException when run from the console or a command block, as do all
        // handlers that need a player.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ClaimsService s = service();
        ChunkPos chunk = player.chunkPosition();
        // A given name is checked before the store is touched. A null name skips the check, and
        // the name shown afterwards is the one the store recorded on the returned claim.
        if (name != null && !ClaimStore.isValidName(name)) {
            return fail(ctx.getSource(), ClaimResult.INVALID_NAME.translationKey());
        }
        // The chunk is passed as ChunkPos.toLong() together with the dimension id. The current
        // limits and the level's spawn chunk go along, so the store can refuse the claim and
        // report why through the outcome's result.
        ClaimStore.Outcome o = s.store().claimChunk(s.actor(player), ClaimsService.dimensionId(player.level()),
                chunk.toLong(), null, name, ClaimsService.currentLimits(), s.spawnChunk(player.serverLevel()));
        if (!o.result().ok()) {
            return fail(ctx.getSource(), o.result().translationKey());
        }
        // The success line shows the chunk coordinates, the claim name, and the player's chunk
        // count and chunk limit. Both are read after the claim, so the count already includes the
        // new chunk.
        return ok(ctx.getSource(), "dioaddons_claims.cmd.claimed", chunk.x, chunk.z, o.claim().name(),
                s.store().chunkCount(player.getUUID()), ClaimsService.currentLimits().maxChunksFor(player.getUUID()));
    }

    private static int unclaim(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ClaimsService s = service();
        ChunkPos chunk = player.chunkPosition();
        // Self-service unclaim goes through the player's own actor. The store decides whether this
        // player may release the chunk under them.
        ClaimStore.Outcome o = s.store().unclaimChunk(s.actor(player),
                ClaimsService.dimensionId(player.level()), chunk.toLong(), ClaimsService.currentLimits());
        return result(ctx.getSource(), o.result(), "dioaddons_claims.cmd.unclaimed", chunk.x, chunk.z);
    }

    private static int menu(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Opening the menu needs the client to have the payload channel registered. Without it,
        // the player gets the no_client_mod message and nothing is sent.
        if (!player.connection.hasChannel(OpenScreenPayload.TYPE)) {
            return fail(ctx.getSource(), "dioaddons_claims.error.no_client_mod");
        }
        PacketDistributor.sendToPlayer(player, OpenScreenPayload.INSTANCE);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx, UUID owner) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ClaimsService s = service();
        // Used both for the player's own list and by the admin player list, so the owner is passed
        // in, not read from the source.
        List<Claim> claims = s.store().claimsOf(owner);
        // The header shows claim count, claim limit, chunk count and chunk limit, all for the
        // given owner. The limits come from the current configured limits.
        src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.cmd.list_header", claims.size(),
                ClaimsService.currentLimits().maxClaimsFor(owner), s.store().chunkCount(owner),
                ClaimsService.currentLimits().maxChunksFor(owner)), false);
        for (Claim c : claims) {
            src.sendSuccess(() -> describe(src, c), false);
        }
        // Returns the number of claims, so an owner with no claims gives 0 even though the header
        // was sent.
        return claims.size();
    }

    private static Component describe(CommandSourceStack src, Claim c) {
        // Takes the first chunk the claim's collection yields as its reference point, so the claim
        // must hold at least one chunk.
        long first = c.chunks().iterator().next();
        // Chunk coordinates are turned into the block at the chunk's centre: a chunk at x = -3
        // gives -3 * 16 + 8 = -40.
        return ServerLang.tr(src, "dioaddons_claims.cmd.list_entry", c.name(), c.ownerName(),
                c.dimension(), c.chunks().size(), ChunkCoord.unpackX(first) * 16 + 8, ChunkCoord.unpackZ(first) * 16 + 8)
                .withStyle(ChatFormatting.GRAY);
    }

    private static int info(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.getPlayerOrException();
        // Unclaimed ground is reported as a success message, not a failure, so info returns 1
        // either way.
        Claim claim = claimHere(player);
        if (claim == null) {
            return ok(src, "dioaddons_claims.info.unclaimed");
        }
        // Every player standing in the claim sees the header and their own effective permissions
        // from PermissionResolver.
        src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.info.header",
                claim.name(), claim.ownerName(), claim.chunks().size()), false);
        // Permission is the effective level - what this particular player may do.
        src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.info.yours",
                permissionList(src, PermissionResolver.effective(claim, player.getUUID()))), false);

        // Public permissions of CLAIM scope are shown as claim flags. The rest of the public set
        // is shown only to managers, below.
        EnumSet<Permission> flags = EnumSet.noneOf(Permission.class);
        for (Permission p : claim.publicPermissions()) {
            if (p.scope() == Permission.Scope.CLAIM) {
                flags.add(p);
            }
        }
        src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.info.flags",
                permissionList(src, flags)), false);

        // Trust list and public rules are management data - only shown to those who can
        // act on them. Other players see only their own permissions and the claim flags.
        if (ClaimStore.canManage(service().actor(player), claim)) {
            // Managers see the public permissions minus the flags already listed, for example
            // build and container access without the claim flags.
            EnumSet<Permission> pub = claim.publicPermissions();
            // Removes the flag entries from the set returned by publicPermissions before it is
            // shown.
            pub.removeAll(flags);
            src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.info.public",
                    permissionList(src, pub)), false);
            for (ClaimMember m : claim.members()) {
                src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.info.member",
                        m.name(), permissionList(src, m.permissions())), false);
            }
        }
        return 1;
    }

    private static int rename(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Like the other self-service changes, this first needs a claim under the player that the
        // player may manage.
        Claim claim = manageableHere(ctx);
        if (claim == null) {
            return 0;
        }
        String name = StringArgumentType.getString(ctx, "name");
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ClaimResult r = service().store().rename(service().actor(player), claim.id(), name).result();
        // The success message shows the trimmed name. The store receives the name exactly as
        // typed.
        return result(ctx.getSource(), r, "dioaddons_claims.cmd.renamed", name.trim());
    }

    private static int delete(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Claim claim = manageableHere(ctx);
        if (claim == null) {
            return 0;
        }
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The claim's name is read before the delete call and reused in the message.
        ClaimResult r = service().store().delete(service().actor(player), claim.id()).result();
        return result(ctx.getSource(), r, "dioaddons_claims.cmd.deleted", claim.name());
    }

    private static int trust(CommandContext<CommandSourceStack> ctx, PermissionTemplate template)
            throws CommandSyntaxException {
        Claim claim = manageableHere(ctx);
        if (claim == null) {
            return 0;
        }
        GameProfile profile = singleProfile(ctx);
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // setMember gets the template's whole permission set, so trusting an existing member again
        // replaces their permissions, not merges them. The limits are passed so the store can
        // refuse to add more members than allowed.
        ClaimResult r = service().store().setMember(service().actor(player), claim.id(),
                profile.getId(), profile.getName(), template.permissions(), ClaimsService.currentLimits()).result();
        return result(ctx.getSource(), r, "dioaddons_claims.cmd.trusted", profile.getName(),
                claim.name(), ServerLang.tr(ctx.getSource(), template.translationKey()));
    }

    private static int untrust(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Claim claim = manageableHere(ctx);
        if (claim == null) {
            return 0;
        }
        GameProfile profile = singleProfile(ctx);
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Removal is by profile id. A player who isn't a member gets the failure key the store
        // returns.
        ClaimResult r = service().store().removeMember(service().actor(player), claim.id(), profile.getId()).result();
        return result(ctx.getSource(), r, "dioaddons_claims.cmd.untrusted", profile.getName(), claim.name());
    }

    private static int setPublic(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Claim claim = manageableHere(ctx);
        if (claim == null) {
            return 0;
        }
        Permission perm = permission(ctx);
        boolean allow = BoolArgumentType.getBool(ctx, "allow");
        // Toggles one permission in the set returned for the claim, then sends the whole set to
        // the store. Adding a permission already present, or removing an absent one, still results
        // in a store call.
        EnumSet<Permission> perms = claim.publicPermissions();
        if (allow) {
            perms.add(perm);
        } else {
            perms.remove(perm);
        }
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ClaimResult r = service().store().setPublicPermissions(service().actor(player), claim.id(), perms).result();
        return result(ctx.getSource(), r,
                allow ? "dioaddons_claims.cmd.public_allowed" : "dioaddons_claims.cmd.public_denied",
                ServerLang.tr(ctx.getSource(), perm.translationKey()), claim.name());
    }

    private static int setMemberPermission(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Claim claim = manageableHere(ctx);
        if (claim == null) {
            return 0;
        }
        GameProfile profile = singleProfile(ctx);
        Permission perm = permission(ctx);
        // Claim-scoped permissions are rejected here because typed words aren't limited to the
        // suggestions.
        if (perm.scope() != Permission.Scope.PLAYER) {
            return fail(ctx.getSource(), "dioaddons_claims.error.flag_not_for_members");
        }
        // Only existing members can be edited. A player must be trusted first, and otherwise gets
        // MEMBER_NOT_FOUND.
        ClaimMember member = claim.member(profile.getId()).orElse(null);
        if (member == null) {
            return fail(ctx.getSource(), ClaimResult.MEMBER_NOT_FOUND.translationKey());
        }
        // The member's set is changed by one permission and written back through setMember with
        // the member's stored id and name, so the name shown is the member's, not the typed one.
        boolean allow = BoolArgumentType.getBool(ctx, "allow");
        EnumSet<Permission> perms = member.permissions();
        if (allow) {
            perms.add(perm);
        } else {
            perms.remove(perm);
        }
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ClaimResult r = service().store().setMember(service().actor(player), claim.id(),
                member.id(), member.name(), perms, ClaimsService.currentLimits()).result();
        return result(ctx.getSource(), r,
                allow ? "dioaddons_claims.cmd.member_allowed" : "dioaddons_claims.cmd.member_denied",
                ServerLang.tr(ctx.getSource(), perm.translationKey()), member.name());
    }

    // -- bypass and administration ---------------------------------------------

    private static int bypass(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // toggleBypass returns the new state, which picks the on or off message.
        boolean on = service().toggleBypass(ctx.getSource().getPlayerOrException());
        return ok(ctx.getSource(),
                on ? "dioaddons_claims.admin.bypass_on" : "dioaddons_claims.admin.bypass_off");
    }

    private static int adminListAll(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        // Prints every claim in the store, one line each. Returns the count.
        Collection<Claim> all = service().store().all();
        src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.admin.list_header", all.size()), false);
        for (Claim c : all) {
            src.sendSuccess(() -> describe(src, c), false);
        }
        return all.size();
    }

    private static int adminListPlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Reuses list with the target's id, so admins see the same header and entries the owner
        // would.
        return list(ctx, singleProfile(ctx).getId());
    }

    private static int adminDelete(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Claim claim = claimHere(player);
        if (claim == null) {
            return fail(ctx.getSource(), "dioaddons_claims.error.not_in_claim");
        }
        // The admin commands build the actor directly with the third field set to true. The
        // self-service commands take theirs from service().actor.
        ClaimStore.Actor admin = new ClaimStore.Actor(player.getUUID(), player.getGameProfile().getName(), true);
        ClaimResult r = service().store().delete(admin, claim.id()).result();
        return result(ctx.getSource(), r, "dioaddons_claims.cmd.deleted", claim.name());
    }

    private static int adminTransfer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Claim claim = claimHere(player);
        if (claim == null) {
            return fail(ctx.getSource(), "dioaddons_claims.error.not_in_claim");
        }
        GameProfile profile = singleProfile(ctx);
        ClaimStore.Actor admin = new ClaimStore.Actor(player.getUUID(), player.getGameProfile().getName(), true);
        // The name is read before the transfer call, so the message uses the claim's name as it
        // was before the store ran.
        String name = claim.name();
        ClaimResult r = service().store().transfer(admin, claim.id(), profile.getId(), profile.getName()).result();
        return result(ctx.getSource(), r, "dioaddons_claims.admin.transferred", name, profile.getName());
    }

    private static int adminUnclaim(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ChunkPos chunk = player.chunkPosition();
        ClaimStore.Actor admin = new ClaimStore.Actor(player.getUUID(), player.getGameProfile().getName(), true);
        // Unclaims the chunk under the admin with the admin actor, whoever owns it. Uses the same
        // success message as /unclaim.
        ClaimResult r = service().store().unclaimChunk(admin, ClaimsService.dimensionId(player.level()),
                chunk.toLong(), ClaimsService.currentLimits()).result();
        return result(ctx.getSource(), r, "dioaddons_claims.cmd.unclaimed", chunk.x, chunk.z);
    }

    // -- settings ---------------------------------------------------------------

    /** Shows the claim's welcome/farewell messages and the alarm settings. */
    private static int showSettings(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Only managers of the claim under the player can view its settings. Others get the
        // not_in_claim or not-owner failure.
        Claim claim = manageableHere(ctx);
        if (claim == null) {
            return 0;
        }
        CommandSourceStack src = ctx.getSource();
        ClaimSettings s = claim.settings();
        // Empty titles show the claim name, empty texts the "none" label - never blank.
        Component none = ServerLang.tr(src, "dioaddons_claims.info.none");
        // The none label is built once and reused for both greetings. Empty title strings fall
        // back to the claim's name.
        src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.settings.header", claim.name()), false);
        src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.settings.cmd_welcome",
                s.welcomeTitle().isEmpty() ? claim.name() : s.welcomeTitle(),
                s.welcome().isEmpty() ? none : Component.literal(s.welcome())), false);
        src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.settings.cmd_farewell",
                s.farewellTitle().isEmpty() ? claim.name() : s.farewellTitle(),
                s.farewell().isEmpty() ? none : Component.literal(s.farewell())), false);
        src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.settings.cmd_alarm",
                ServerLang.tr(src, s.alarmOwner() ? "dioaddons_claims.settings.on" : "dioaddons_claims.settings.off"),
                ServerLang.tr(src, s.alarmMembers() ? "dioaddons_claims.settings.on" : "dioaddons_claims.settings.off")), false);
        return 1;
    }

    /** Sets the welcome (or farewell) title/text. A {@code null} leaves a part as it is. */
    private static int greeting(CommandContext<CommandSourceStack> ctx, boolean welcome, String title, String text)
            throws CommandSyntaxException {
        Claim claim = manageableHere(ctx);
        if (claim == null) {
            return 0;
        }
        ClaimSettings s = claim.settings();
        // Builds the new settings from the old: a null part keeps the stored value, a given part,
        // even an empty one, replaces it. For example, title "Hi" with text null keeps the old
        // welcome text.
        ClaimSettings next = welcome
                ? s.withWelcome(title == null ? s.welcomeTitle() : title, text == null ? s.welcome() : text)
                : s.withFarewell(title == null ? s.farewellTitle() : title, text == null ? s.farewell() : text);
        return saveSettings(ctx, claim, next);
    }

    /** Switches the owner alarm or the members alarm, keeping the other one. */
    private static int alarm(CommandContext<CommandSourceStack> ctx, boolean owner, boolean on)
            throws CommandSyntaxException {
        Claim claim = manageableHere(ctx);
        if (claim == null) {
            return 0;
        }
        ClaimSettings s = claim.settings();
        // Only the chosen alarm changes. The other keeps its stored value.
        return saveSettings(ctx, claim, owner
                ? s.withAlarms(on, s.alarmMembers())
                : s.withAlarms(s.alarmOwner(), on));
    }

    /**
     * Saves the settings through the store and, on success, shows them again.
     */
    private static int saveSettings(CommandContext<CommandSourceStack> ctx, Claim claim, ClaimSettings next)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ClaimResult r = service().store().setSettings(service().actor(player), claim.id(), next).result();
        if (!r.ok()) {
            return fail(ctx.getSource(), r.translationKey());
        }
        // On success, the saved message is sent, then showSettings runs. It looks up the claim
        // under the player again and returns its own result.
        ok(ctx.getSource(), "dioaddons_claims.settings.saved", claim.name());
        return showSettings(ctx);
    }

    /**
     * {@code /claims admin limits <player>} - shows a player's effective limits and
     * whether they override the server default.
     */
    private static int adminShowLimits(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        GameProfile profile = singleProfile(ctx);
        CommandSourceStack src = ctx.getSource();
        ClaimsService s = service();
        // The values shown are the effective limits from the service's ClaimLimits. limitText only
        // decides the label.
        ClaimLimits limits = s.limits();
        UUID id = profile.getId();
        src.sendSuccess(() -> ServerLang.tr(src, "dioaddons_claims.admin.limits", profile.getName(),
                limitText(src, s, id, PlayerLimits.Key.CHUNKS, limits.maxChunksFor(id)),
                limitText(src, s, id, PlayerLimits.Key.CLAIMS, limits.maxClaimsFor(id)),
                limitText(src, s, id, PlayerLimits.Key.MEMBERS, limits.maxMembersFor(id))), false);
        return 1;
    }

    private static Component limitText(CommandSourceStack src, ClaimsService s, UUID id,
                                       PlayerLimits.Key key, int value) {
        // A value is marked as the player's own only when the store holds an override for that
        // key. Otherwise it is shown as the server value.
        boolean own = s.store().playerLimit(id, key).isPresent();
        return ServerLang.tr(src, own ? "dioaddons_claims.admin.limit_own" : "dioaddons_claims.admin.limit_server", value);
    }

    /** Gives one player their own limit, or removes it again with {@code default}. */
    private static int adminSetLimit(CommandContext<CommandSourceStack> ctx, Integer value)
            throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "limit");
        // Unknown limit names fail with the typed word in the message. Unlike permission(), this
        // does not abort with an exception.
        PlayerLimits.Key key = PlayerLimits.Key.byId(id).orElse(null);
        if (key == null) {
            return fail(ctx.getSource(), "dioaddons_claims.error.unknown_limit", id);
        }
        GameProfile profile = singleProfile(ctx);
        // A null value, from the default node, removes the override. A number from 0 to 1,000,000
        // sets it. The limits are then shown again.
        service().setPlayerLimit(profile.getId(), key, value);
        return adminShowLimits(ctx);
    }

    /** Removes every limit override, putting the player back on the server defaults. */
    private static int adminResetLimits(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        GameProfile profile = singleProfile(ctx);
        // Clears each key one by one through the service, then shows the limits, which should now
        // all read as server values.
        for (PlayerLimits.Key key : PlayerLimits.Key.values()) {
            service().setPlayerLimit(profile.getId(), key, null);
        }
        return adminShowLimits(ctx);
    }
}
