/*
 * Tests how a claim is guarded by driving a HostConsole world through console lines (join, tp,
 * break, place, use, hold, tick and slash commands) or by posting NeoForge events straight onto
 * the game bus. Each check reads a printed outcome, a block left in the world, a removed entity,
 * or whether a posted event came back cancelled or changed. start builds the same fixture before
 * every test and stop ends the host after it, so each test begins with a fresh world in its own
 * temporary directory. Rights come from the claim's owner, member template, public flags and the
 * operator's admin bypass.
 */
package io.github.ixvofen.claims.protection;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ixvofen.claims.HostConsole;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ProtectionHandler guarding a claim, through the host's verbs where it has them and
 * otherwise through the events the game posts. olivia owns chunk (1, 0), x 16 to 31, and stands in
 * it; mia is a member with the member template (no breaking, placing, hurting animals or
 * trampling); sam is a stranger and ada an operator, both standing at x 14.5 outside the claim.
 */
class ProtectionTest {
    /**
     * JUnit gives each test a new directory, and the world is created under it, so no blocks,
     * claims or cooldowns carry from one test to the next.
     */
    @TempDir
    Path dir;
    private HostConsole console;
    private ServerLevel level;

    @BeforeEach
    void start() {
        console = new HostConsole(dir.resolve("world"));
        // Olivia claims at x 20.5, which falls in chunk 1 (20.5 / 16 rounds down to 1) and so
        // covers x 16 to 31. The other three move to x 14.5 in chunk 0, one and a half blocks west
        // of the border. Mia is trusted while olivia still stands in her claim.
        run("join olivia", "join mia", "join sam", "join ada op", "olivia tp 20.5 65 8.5", "olivia /claim",
                "olivia /claims trust mia member", "mia tp 14.5 65 8.5", "sam tp 14.5 65 8.5", "ada tp 14.5 65 8.5");
        // Read after the setup lines run, so it is the overworld of the running server.
        level = console.host().server().overworld();
    }

    @AfterEach
    void stop() {
        console.host().stop();
    }

    private String run(String... lines) {
        return console.run(lines);
    }

    /** The last line the console lines printed: a verb's outcome. */
    private String last(String... lines) {
        // split drops trailing empty strings, so the final newline of the output does not become a
        // blank last element; with no output at all, the array is [""] and this returns "".
        String[] printed = run(lines).split("\n");
        return printed[printed.length - 1];
    }

    private ServerPlayer player(String name) {
        return console.host().server().getPlayerList().getPlayerByName(name);
    }

    /**
     * The bus hands back the same event after every listener has run, so callers can read what the
     * handler changed, such as getNewState or canGrief.
     */
    private static <T extends Event> T post(T event) {
        return NeoForge.EVENT_BUS.post(event);
    }

    /**
     * Only cancellable events may be passed; any other event makes the cast throw
     * ClassCastException.
     */
    private static boolean denied(Event event) {
        return ((ICancellableEvent) post(event)).isCanceled();
    }

    private <T extends Entity> T spawn(T entity, double x) {
        // At y 65 and z 8.5 the entity stands on the grass of row z 8 at y 64; x alone decides
        // whether it is inside the claim (16 to 31).
        entity.setPos(x, 65, 8.5);
        level.addFreshEntity(entity);
        return entity;
    }

    @Test
    void breakingAndPlacingFollowEachPlayersRightsAndAdminBypass() {
        assertEquals("denied", last("sam break 20 64 8"));
        // The refused break leaves the block as it was.
        assertEquals("grass_block", level.getBlockState(new BlockPos(20, 64, 8)).getBlock().toString());
        assertEquals("broke grass_block at 10 64 8", last("sam break 10 64 8"));
        assertEquals("placed stone at 10 64 8", last("sam place 10 64 8 stone"));
        assertEquals("denied", last("mia break 20 64 8"));
        assertEquals("denied", last("mia place 20 65 8 stone"));
        assertEquals("broke grass_block at 20 64 8",
                last("olivia /claims permission member mia break_blocks true", "mia break 20 64 8"));
        assertEquals("placed stone at 20 64 8", last("olivia place 20 64 8 stone"));
        // Being an operator does not help on its own; ada is refused until she turns bypass on.
        assertEquals("denied", last("ada break 20 64 8"));
        // This breaks the stone olivia placed at 20 64 8 two lines earlier.
        assertEquals("broke stone at 20 64 8", last("ada /claims admin bypass", "ada break 20 64 8"));
        assertEquals("placed stone at 21 65 8", last("ada place 21 65 8 stone"));
        // A second bypass command turns it off again, so the next placement is refused.
        assertEquals("denied", last("ada /claims admin bypass", "ada place 22 65 8 stone"));
    }

    @Test
    void denialMessagesComeAtMostOncePerCooldown() {
        // Only the first refusal sends the action-bar message; the next three print just "denied".
        // The placement is silent too, so all refusals share one cooldown even though they name
        // different rights.
        assertEquals("[sam actionbar] Claimed by olivia: \"Break blocks\" not allowed\ndenied\ndenied\ndenied\n",
                run("sam break 20 64 8", "sam break 21 64 8", "sam place 21 65 8 stone"));
        // Index 1 is the break's outcome, printed after the tick line. After 39 ticks the message
        // is still held back; one more tick at 191 and it comes again.
        assertEquals("denied", run("tick 39", "sam break 20 64 8").split("\n")[1]);
        assertTrue(run("tick", "sam break 20 64 8").contains("[sam actionbar] Claimed by olivia"));
    }

    @Test
    void clickingBlocksChecksTheBlockAndTheHeldItem() {
        run("olivia place 17 65 8 chest");
        assertEquals("denied", last("sam use 17 65 8"));
        assertEquals("opened chest at 17 65 8", last("mia use 17 65 8"));
        // Sam's empty-hand click on claimed grass is refused, while mia with a stick may click, as
        // a member.
        assertEquals("denied", last("sam use 18 64 8"));
        assertEquals("clicked grass_block at 18 64 8", last("mia hold stick", "mia use 18 64 8"));
        assertEquals("denied", last("sam hold stick", "sam use 18 64 8"));
        // A block in hand makes the click a placement, refused as one: no message about using the block.
        String placing = run("tick 40", "sam hold stone", "sam use 18 64 8");
        assertTrue(placing.endsWith("[sam actionbar] Claimed by olivia: \"Place blocks\" not allowed\ndenied\n"), placing);
        assertEquals("placed stone at 18 65 8", last("olivia hold stone", "olivia use 18 64 8"));
        // The bucket's target at 16 64 8 is claimed and refused; at 15 64 8 it is outside, and the
        // water lands on the block above it.
        assertEquals("denied", last("sam hold water_bucket", "sam use 16 64 8"));
        assertEquals("poured water at 15 65 8", last("sam use 15 64 8"));
        // The bucket's own use (RightClickItem) is refused while the player stands in the claim.
        assertEquals("denied", last("sam tp 16.5 65 10.5", "sam use 15 64 10"));
    }

    @Test
    void usingItemsInTheAirIsJudgedWhereThePlayerLooks() {
        ServerPlayer sam = player("sam");
        sam.setItemInHand(MAIN_HAND, new ItemStack(Items.OAK_BOAT));
        // Looking east from x 14.5 at the west face of a claimed block: the boat would land outside,
        // but the block it is aimed at is claimed.
        level.setBlock(new BlockPos(16, 66, 8), Blocks.STONE.defaultBlockState(), 3);
        // Yaw -90 faces east, toward the claim; yaw 90 faces west, away from it.
        sam.setYRot(-90);
        assertTrue(denied(new PlayerInteractEvent.RightClickItem(sam, MAIN_HAND)));
        sam.setYRot(90);
        assertFalse(denied(new PlayerInteractEvent.RightClickItem(sam, MAIN_HAND)));
        sam.setItemInHand(MAIN_HAND, new ItemStack(Items.STICK));
        sam.setYRot(-90);
        // A stick is not refused even when aimed at the claimed block.
        assertFalse(denied(new PlayerInteractEvent.RightClickItem(sam, MAIN_HAND)));
        // A hoe tilling claimed soil; a simulated tilling changes nothing and passes.
        BlockPos soil = new BlockPos(18, 64, 8);
        // The last argument marks a simulated change: a real one by sam is refused, a simulated
        // one passes, and mia's real one passes.
        assertTrue(denied(new BlockEvent.BlockToolModificationEvent(level, soil, sam, false)));
        assertFalse(denied(new BlockEvent.BlockToolModificationEvent(level, soil, sam, true)));
        assertFalse(denied(new BlockEvent.BlockToolModificationEvent(level, soil, player("mia"), false)));
    }

    @Test
    void entitiesInTheClaimAreGuarded() {
        ServerPlayer olivia = player("olivia");
        ServerPlayer mia = player("mia");
        ServerPlayer sam = player("sam");
        // All three stand inside the claim, at x 20.5, 21.5 and 22.5.
        Cow cow = spawn(new Cow(level), 20.5);
        ArmorStand stand = spawn(new ArmorStand(level), 21.5);
        Zombie zombie = spawn(new Zombie(level), 22.5);
        assertTrue(denied(new PlayerInteractEvent.EntityInteract(sam, MAIN_HAND, cow)));
        assertFalse(denied(new PlayerInteractEvent.EntityInteract(mia, MAIN_HAND, cow)));
        assertTrue(denied(new PlayerInteractEvent.EntityInteractSpecific(sam, MAIN_HAND, stand)));
        // Animals need damage_animals, armor stands interact_entities; hostile mobs are free game.
        assertTrue(denied(new AttackEntityEvent(mia, cow)));
        assertFalse(denied(new AttackEntityEvent(olivia, cow)));
        assertFalse(denied(new AttackEntityEvent(mia, stand)));
        assertTrue(denied(new AttackEntityEvent(sam, stand)));
        assertFalse(denied(new AttackEntityEvent(sam, zombie)));
        // Damage to a hostile mob from a stranger passes, as the attack above did.
        assertFalse(denied(new LivingIncomingDamageEvent(zombie, new DamageSource(sam))));
        // An arrow's damage is its shooter's.
        Arrow arrow = new Arrow(level);
        arrow.setOwner(sam);
        // With sam as the arrow's owner, the cow's damage is refused; with olivia as owner, it
        // passes.
        assertTrue(denied(new LivingIncomingDamageEvent(cow, new DamageSource(arrow))));
        arrow.setOwner(olivia);
        assertFalse(denied(new LivingIncomingDamageEvent(cow, new DamageSource(arrow))));
        // PvP is off in the claim, which refuses a hit with either end in it.
        assertFalse(denied(new AttackEntityEvent(sam, olivia)));
        assertTrue(denied(new LivingIncomingDamageEvent(olivia, new DamageSource(sam))));
        // The hit is refused the other way too, because olivia, the attacker, stands in the claim.
        assertTrue(denied(new LivingIncomingDamageEvent(sam, new DamageSource(olivia))));
        // Mia and sam both stand outside the claim, so this hit passes.
        assertFalse(denied(new LivingIncomingDamageEvent(sam, new DamageSource(mia))));
        run("olivia /claims permission public pvp true");
        assertFalse(denied(new LivingIncomingDamageEvent(olivia, new DamageSource(sam))));
    }

    @Test
    void farmlandIsTrampledOnlyWithTheRidersRight() {
        // Farmland replaces the grass at 18 64 8, inside the claim.
        run("olivia place 18 64 8 farmland");
        BlockPos soil = new BlockPos(18, 64, 8);
        Horse ridden = spawn(new Horse(level), 18.5);
        Horse other = spawn(new Horse(level), 18.5);
        run();
        assertTrue(denied(new BlockEvent.FarmlandTrampleEvent(level, soil, player("mia"))));
        assertFalse(denied(new BlockEvent.FarmlandTrampleEvent(level, soil, player("olivia"))));
        // A horse without a rider is a mob, judged by mob_griefing (off).
        assertTrue(denied(new BlockEvent.FarmlandTrampleEvent(level, soil, ridden)));
        player("olivia").startRiding(ridden);
        assertFalse(denied(new BlockEvent.FarmlandTrampleEvent(level, soil, ridden)));
        player("sam").startRiding(other);
        // Sam's horse is judged by sam's rights as its rider, and he has none here.
        assertTrue(denied(new BlockEvent.FarmlandTrampleEvent(level, soil, other)));
        // None of the refused trampling above printed anything.
        assertEquals("", console.printed());
    }

    @Test
    void anExplosionOnTheBorderSparesOnlyTheClaim() {
        Cow inside = spawn(new Cow(level), 17.5);
        Cow outside = spawn(new Cow(level), 14.5);
        Zombie zombie = spawn(new Zombie(level), 18.5);
        // The blast is centred on the border at x 16.0. Claimed ground and the animal inside are
        // spared, while the unclaimed block at x 15, the cow outside and the zombie inside are all
        // destroyed.
        level.explode(null, 16.0, 65, 8.5, 3.0F, Level.ExplosionInteraction.TNT);
        assertSame(Blocks.GRASS_BLOCK, level.getBlockState(new BlockPos(16, 64, 8)).getBlock());
        assertSame(Blocks.AIR, level.getBlockState(new BlockPos(15, 64, 8)).getBlock());
        assertFalse(inside.isRemoved());
        assertTrue(outside.isRemoved());
        assertTrue(zombie.isRemoved());
    }

    @Test
    void pistonsFluidsAndMobsAreJudgedByTheClaimsFlags() {
        level.setBlock(new BlockPos(15, 65, 8), Blocks.COBBLESTONE.defaultBlockState(), 3);
        // A piston at x 14 facing east would push the cobblestone at x 15 into x 16, inside the
        // claim, and it is refused. The same push at x 5 and 6 stays outside and passes.
        assertTrue(denied(new PistonEvent.Pre(level, new BlockPos(14, 65, 8), Direction.EAST)));
        level.setBlock(new BlockPos(6, 65, 8), Blocks.COBBLESTONE.defaultBlockState(), 3);
        assertFalse(denied(new PistonEvent.Pre(level, new BlockPos(5, 65, 8), Direction.EAST)));

        // Lava setting fire is undone in the claim; other blocks a fluid makes are kept.
        BlockPos spot = new BlockPos(18, 65, 8);
        BlockState fire = Blocks.FIRE.defaultBlockState();
        BlockState cobble = Blocks.COBBLESTONE.defaultBlockState();
        // With fire_spread off, lava's fire at 18 65 8 becomes air; cobblestone passes as it is,
        // and fire at x 10 outside is kept.
        assertTrue(post(new BlockEvent.FluidPlaceBlockEvent(level, spot, fire)).getNewState().isAir());
        assertSame(cobble, post(new BlockEvent.FluidPlaceBlockEvent(level, spot, cobble)).getNewState());
        assertSame(fire, post(new BlockEvent.FluidPlaceBlockEvent(level, new BlockPos(10, 65, 8), fire)).getNewState());

        // Mobs: griefing is judged where the mob stands, destroying where the block is.
        Zombie in = spawn(new Zombie(level), 18.5);
        Zombie outside = spawn(new Zombie(level), 14.5);
        assertFalse(post(new EntityMobGriefingEvent(in)).canGrief());
        assertTrue(post(new EntityMobGriefingEvent(outside)).canGrief());
        // The zombie outside may not break the claimed block at x 16; the zombie inside may break
        // the unclaimed block at x 15.
        assertTrue(denied(new LivingDestroyBlockEvent(outside, new BlockPos(16, 65, 8))));
        assertFalse(denied(new LivingDestroyBlockEvent(in, new BlockPos(15, 65, 8))));
        // The zombie outside may not place a block at the claimed spot either.
        assertTrue(denied(new BlockEvent.EntityPlaceEvent(level, spot, outside)));

        // Turning both public flags on lets the fire stay and lets the zombie inside grief.
        run("olivia /claims permission public fire_spread true", "olivia /claims permission public mob_griefing true");
        assertSame(fire, post(new BlockEvent.FluidPlaceBlockEvent(level, spot, fire)).getNewState());
        assertTrue(post(new EntityMobGriefingEvent(in)).canGrief());
    }
}
