/*
 * In-world tests that check claim protection against block breaking, fluid flow, explosions and
 * pistons, and that a claim survives an NBT save-and-load round trip and is reported by the public
 * claims API. Each test finds a chunk border inside the template, claims the chunk on its east
 * side, and places blocks a few columns to either side of that border. It then asserts the outcome
 * and deletes the claim and mock players before calling succeed. The tests in one class share the
 * live ClaimsService store, so every test must clean up its own claim.
 */
package io.github.ixvofen.claims.gametest;

import io.github.ixvofen.claims.core.Claim;
import io.github.ixvofen.claims.core.ClaimLimits;
import io.github.ixvofen.claims.core.ClaimStore;
import io.github.ixvofen.claims.core.Permission;
import io.github.ixvofen.claims.core.PermissionTemplate;
import io.github.ixvofen.claims.data.ClaimSavedData;
import io.github.ixvofen.claims.server.ClaimsService;
import io.github.ixvofen.claimsapi.ClaimInfo;
import io.github.ixvofen.claimsapi.ClaimsApi;
import io.github.ixvofen.claimsapi.ClaimsApiProvider;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * In-world tests for claim protection. The template is not guaranteed to be
 * chunk-aligned, so every test resolves a real chunk border at runtime.
 */
@GameTestHolder("dioaddons_claims")
@PrefixGameTestTemplate(false)
public final class ClaimsGameTests {

    /**
     * Structure name given to every test; the positions below assume a stone floor at y=1 and
     * blocks placed at y=2, z=16.
     */
    private static final String TEMPLATE = "floor32";

    private ClaimsGameTests() {}

    /** Template-local x where two adjacent columns sit in different chunks. */
    private static int border(GameTestHelper h) {
        // World x of the template's local column 0; chunk borders depend on this, not on local
        // coordinates.
        int origin = h.absolutePos(BlockPos.ZERO).getX();
        // Sixteen consecutive values always include one where origin + b is a multiple of 16, so
        // the loop always returns before the throw. For example, origin 100 gives b = 12, because
        // 112 = 7 × 16. Column b is then the first column of a chunk and b - 1 the last column of
        // the previous one.
        for (int b = 8; b < 24; b++)
            if (Math.floorMod(origin + b, 16) == 0)
                return b;
        throw new IllegalStateException();
    }

    /**
     * GameTestHelper.fail throws, so callers never receive null from this method.
     */
    private static ClaimsService service(GameTestHelper h) {
        var service = ClaimsService.get();
        if (service == null)
            h.fail("Claims service not running");
        return service;
    }

    /** Claims the single chunk holding template-local column x={@code border}. */
    private static Claim claimInside(GameTestHelper h, ClaimStore.Actor owner, int border) {
        // Column b starts its chunk, so the claimed chunk covers local columns b to b + 15, while
        // every column below b stays unclaimed.
        BlockPos abs = h.absolutePos(new BlockPos(border, 2, 16));
        // Only the chunk's long key is passed; the y and z of the position do not affect which
        // chunk is claimed.
        var outcome = service(h).store().claimChunk(owner, ClaimsService.dimensionId(h.getLevel()),
                ChunkPos.asLong(abs), null, "Test", ClaimLimits.DEFAULT, null);
        if (!outcome.result().ok())
            h.fail("Could not claim: " + outcome.result());
        return outcome.claim();
    }

    private static void cleanup(GameTestHelper h, Claim claim, ServerPlayer... players) {
        // Deletes as the owner, passing true where actor() passes false, then removes the mock
        // players from the server's player list so they do not remain after the test.
        service(h).store().delete(new ClaimStore.Actor(claim.owner(), "cleanup", true), claim.id());
        for (ServerPlayer player : players)
            h.getLevel().getServer().getPlayerList().remove(player);
    }

    private static ClaimStore.Actor actor(ServerPlayer p) {
        // Builds a player actor with the third Actor flag false; cleanup is the only caller that
        // passes true.
        return new ClaimStore.Actor(p.getUUID(), p.getGameProfile().getName(), false);
    }

    // --- break matrix -------------------------------------------------------

    @GameTest(template = TEMPLATE, batch = "dioaddons_claims_break")
    public static void breakingRespectsPermissions(GameTestHelper h) {
        // All positions in this test are derived from b, so they land on known sides of the
        // border.
        int b = border(h);
        ServerPlayer owner = h.makeMockServerPlayerInLevel();
        ServerPlayer friend = h.makeMockServerPlayerInLevel();
        ServerPlayer stranger = h.makeMockServerPlayerInLevel();
        Claim claim = claimInside(h, actor(owner), b);
        ClaimStore store = service(h).store();
        // Trusted permissions minus BREAK_BLOCKS, so the friend is a member who lacks only the
        // right this test checks.
        EnumSet<Permission> noBreak = PermissionTemplate.TRUSTED.permissions();
        noBreak.remove(Permission.BREAK_BLOCKS);
        store.setMember(actor(owner), claim.id(), friend.getUUID(), "friend", noBreak, ClaimLimits.DEFAULT);

        // Two columns inside the claimed chunk and two outside it, which keeps both positions away
        // from the border column itself.
        BlockPos inside = new BlockPos(b + 2, 2, 16);
        BlockPos outside = new BlockPos(b - 2, 2, 16);
        h.setBlock(inside, Blocks.STONE);
        h.setBlock(outside, Blocks.STONE);

        // Friend is a member but without BREAK_BLOCKS -> must be blocked.
        h.assertFalse(friend.gameMode.destroyBlock(h.absolutePos(inside)),
                "friend without BREAK_BLOCKS broke a block");
        // Stranger has no claim rights -> blocked.
        h.assertFalse(stranger.gameMode.destroyBlock(h.absolutePos(inside)),
                "stranger broke a block");
        // Confirms that both denied attempts left the block in place, not only that destroyBlock
        // returned false.
        h.assertBlockPresent(Blocks.STONE, inside);
        // Stranger breaks outside the claim -> allowed.
        h.assertTrue(stranger.gameMode.destroyBlock(h.absolutePos(outside)),
                "stranger could not break outside the claim");
        // Owner may.
        h.assertTrue(owner.gameMode.destroyBlock(h.absolutePos(inside)), "owner could not break own block");
        // The owner's break must really remove the block.
        h.assertBlockPresent(Blocks.AIR, inside);
        // Puts the stone back so the final friend attempt has a block to break.
        h.setBlock(inside, Blocks.STONE);
        // Friend with BREAK_BLOCKS re-granted -> allowed.
        store.setMember(actor(owner), claim.id(), friend.getUUID(), "friend",
                PermissionTemplate.TRUSTED.permissions(), ClaimLimits.DEFAULT);
        // setMember on the same UUID replaces the friend's permission set, so the full trusted set
        // now includes BREAK_BLOCKS.
        h.assertTrue(friend.gameMode.destroyBlock(h.absolutePos(inside)),
                "friend with BREAK_BLOCKS could not break");

        // Runs before succeed so the claim and players are gone even though later tests reuse the
        // same store.
        cleanup(h, claim, owner, friend, stranger);
        h.succeed();
    }

    // --- fluids -------------------------------------------------------------

    @GameTest(template = TEMPLATE, batch = "dioaddons_claims_fluid", timeoutTicks = 200)
    public static void fluidsDoNotFlowIntoClaims(GameTestHelper h) {
        int b = border(h);
        ServerPlayer owner = h.makeMockServerPlayerInLevel();
        Claim claim = claimInside(h, actor(owner), b);
        // Source just outside the border, flowing inward.
        h.setBlock(new BlockPos(b - 2, 2, 16), Blocks.WATER);

        // Sixty ticks gives water time to spread several blocks; the 200-tick timeout bounds the
        // whole test.
        h.runAfterDelay(60L, () -> {
            // b - 1 is the last unclaimed column, so water must reach it, which proves the source
            // is flowing.
            h.assertBlockPresent(Blocks.WATER, new BlockPos(b - 1, 2, 16)); // outside: flows freely
            // b is the first claimed column, the first place the flow should be stopped.
            h.assertBlockNotPresent(Blocks.WATER, new BlockPos(b, 2, 16));  // inside: blocked
            h.assertBlockNotPresent(Blocks.WATER, new BlockPos(b + 1, 2, 16));
            cleanup(h, claim, owner);
            h.succeed();
        });
    }

    // --- explosions ---------------------------------------------------------

    @GameTest(template = TEMPLATE, batch = "dioaddons_claims_explosion")
    public static void explosionsDoNotBreakClaimedBlocks(GameTestHelper h) {
        int b = border(h);
        ServerPlayer owner = h.makeMockServerPlayerInLevel();
        Claim claim = claimInside(h, actor(owner), b);

        // Twelve columns separate the two planks, so each 3.0-power blast affects only one of
        // them.
        BlockPos inside = new BlockPos(b + 6, 2, 16);
        BlockPos outside = new BlockPos(b - 6, 2, 16);
        h.setBlock(inside, Blocks.OAK_PLANKS);
        h.setBlock(outside, Blocks.OAK_PLANKS);

        // Both blasts happen in the same tick, before any assertion.
        for (BlockPos p : List.of(inside, outside)) {
            // Detonate just above each block (the floor is at y=1).
            BlockPos abs = h.absolutePos(p.above());
            // The blast is centred on the block column, one block above the planks, with TNT
            // interaction so it breaks blocks.
            h.getLevel().explode(null, abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5, 3.0F,
                    Level.ExplosionInteraction.TNT);
        }
        // Planks inside the claim must survive the blast.
        h.assertBlockPresent(Blocks.OAK_PLANKS, inside);
        // The stone floor under the inside planks must survive as well.
        h.assertBlockPresent(Blocks.STONE, inside.below());        // floor intact
        // Proves the blast was strong enough to break planks where no claim applies.
        h.assertBlockNotPresent(Blocks.OAK_PLANKS, outside);       // outside damaged

        cleanup(h, claim, owner);
        h.succeed();
    }

    // --- pistons ------------------------------------------------------------

    @GameTest(template = TEMPLATE, batch = "dioaddons_claims_piston")
    public static void pistonsCannotPushIntoClaims(GameTestHelper h) {
        // Same layout as the other tests: the claim starts at column b.
        int b = border(h);
        ServerPlayer owner = h.makeMockServerPlayerInLevel();
        Claim claim = claimInside(h, actor(owner), b);

        // Piston pushing EAST across the border: target lands inside the claim.
        BlockPos piston = new BlockPos(b - 2, 2, 16);
        // Pushing east would move this cobblestone from b - 1 into b, the first claimed column.
        BlockPos pushed = new BlockPos(b - 1, 2, 16); // outside
        // FACING EAST makes the piston push toward higher x, across the border.
        h.setBlock(piston, Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST));
        h.setBlock(pushed, Blocks.COBBLESTONE);
        // The redstone block sits directly behind the piston, powering it at once.
        h.setBlock(new BlockPos(b - 3, 2, 16), Blocks.REDSTONE_BLOCK); // power

        // Control piston further out: pushes its block within the unclaimed
        // area, proving pushing works when no claim is involved.
        h.setBlock(new BlockPos(b - 9, 2, 16), Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST));
        // The control cobblestone should move from b - 8 to b - 7, staying entirely outside the
        // claim.
        h.setBlock(new BlockPos(b - 8, 2, 16), Blocks.COBBLESTONE);
        h.setBlock(new BlockPos(b - 10, 2, 16), Blocks.REDSTONE_BLOCK);

        // Ten ticks is enough for a powered piston to finish extending.
        h.runAfterDelay(10L, () -> {
            h.assertBlockPresent(Blocks.COBBLESTONE, pushed);                       // pushed block stays
            h.assertBlockNotPresent(Blocks.COBBLESTONE, new BlockPos(b, 2, 16));    // never entered the claim
            // If the control block did not move, the pistons never fired and the first two checks
            // would prove nothing.
            h.assertBlockPresent(Blocks.COBBLESTONE, new BlockPos(b - 7, 2, 16)); // control proves mechanics
            cleanup(h, claim, owner);
            h.succeed();
        });
    }

    // --- persistence & API --------------------------------------------------

    @GameTest(template = TEMPLATE, batch = "dioaddons_claims_persist")
    public static void savedDataRoundTripsThroughNbt(GameTestHelper h) {
        int b = border(h);
        ServerPlayer owner = h.makeMockServerPlayerInLevel();
        Claim claim = claimInside(h, actor(owner), b);
        // Sets PVP as a public permission so the reloaded claim has a non-default value to
        // compare.
        service(h).store().setPublicPermissions(actor(owner), claim.id(),
                EnumSet.of(Permission.PVP));

        // Claim data is stored on the overworld under the name "dioaddons_claims", whatever the
        // test's own dimension is.
        var original = h.getLevel().getServer().overworld().getDataStorage().computeIfAbsent(
                ClaimSavedData.FACTORY, ClaimSavedData.NAME);
        // Serialises the live data into a fresh tag in memory; nothing is written to disk.
        CompoundTag saved = original.save(new CompoundTag(), h.getLevel().registryAccess());
        // Rebuilds a separate ClaimSavedData from that tag using the same factory the storage
        // uses.
        var reloaded = ClaimSavedData.FACTORY.deserializer()
                .apply(saved, h.getLevel().registryAccess());
        // The claim is looked up by the original id, so the id must also survive the round trip.
        Claim copy = reloaded.store().claim(claim.id()).orElse(null);
        h.assertTrue(copy != null, "claim missing after NBT round trip");
        h.assertTrue(copy.chunks().equals(claim.chunks()), "chunks differ");
        // Checks the public PVP permission through the claim's flag lookup.
        h.assertTrue(copy.flag(Permission.PVP), "public permissions lost");

        cleanup(h, claim, owner);
        h.succeed();
    }

    @GameTest(template = TEMPLATE, batch = "dioaddons_claims_api")
    public static void claimsApiReportsClaims(GameTestHelper h) {
        int b = border(h);
        ServerPlayer owner = h.makeMockServerPlayerInLevel();
        Claim claim = claimInside(h, actor(owner), b);
        // Column b lies in the claimed chunk.
        BlockPos abs = h.absolutePos(new BlockPos(b, 2, 16));
        ClaimsApi api = ClaimsApiProvider.get().orElse(null);

        h.assertTrue(api != null, "claims-api not registered");
        // An arithmetic shift right by 4 floors the block coordinate to a chunk coordinate, also
        // for negative values, for example x = -1 gives chunk -1.
        ClaimInfo info = api.claimAt(ClaimsService.dimensionId(h.getLevel()),
                abs.getX() >> 4, abs.getZ() >> 4).orElse(null);
        // Checks for the same claim id, not merely for any claim at that chunk.
        h.assertTrue(info != null && info.id().equals(claim.id()), "claims-api did not return the claim");
        cleanup(h, claim, owner);
        h.succeed();
    }
}
