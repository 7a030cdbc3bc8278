/*
 * Guards claimed land by catching block, entity, explosion, piston, fluid and mob events and
 * blocking the ones a claim forbids. When a player acts, the decision comes from
 * ClaimsService.allows for that player, usually through check, which also sends the denial
 * message. When no player is responsible, as with mobs, explosions and fire, the decision comes
 * from the area-wide ClaimsService.flag, and pistons use canCross instead. The class keeps no
 * state: register is called on the event bus, and from then on each event is decided afresh by the
 * service.
 */
package io.github.ixvofen.claims.protection;

import io.github.ixvofen.claims.core.Permission;
import io.github.ixvofen.claims.server.ClaimsService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

/**
 * NeoForge-event protection layer. Every listener follows the same shape:
 * skip on the client, resolve the player, and ask the
 * {@link ClaimsService} whether the action is permitted at the relevant
 * block(s). Denials cancel the event.
 *
 * <p>All handlers run at {@link EventPriority#HIGH}.
 */
public final class ProtectionHandler {
    private ProtectionHandler() {
    }

    /**
     * Each listener is added once per call, so registering the same bus twice would run every
     * check twice and could send denial messages twice.
     */
    public static void register(IEventBus bus) {
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onBreak);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onPlace);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onRightClickBlock);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onRightClickItem);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onEntityInteract);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onEntityInteractSpecific);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onAttackEntity);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onLivingDamage);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onTrample);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onToolModify);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onExplosion);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onPiston);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onFluidPlaceBlock);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onMobGriefing);
        bus.addListener(EventPriority.HIGH, ProtectionHandler::onLivingDestroyBlock);
    }

    /** @return the claims service for a server-side level, otherwise null. */
    private static ClaimsService service(Level level) {
        // A null result tells every handler to leave the event alone: a client-side level, a
        // missing level, or ClaimsService.get itself returning null are all treated the same.
        return (level == null || level.isClientSide()) ? null : ClaimsService.get();
    }

    /**
     * Returns true when the action is permitted; otherwise sends the denial
     * message and returns false.
     */
    private static boolean check(ClaimsService s, Player player, Level level, BlockPos pos, Permission perm) {
        if (s.allows(player, level, pos, perm)) {
            return true;
        }
        // The message is sent only on denial. Handlers that must decide silently, or send a
        // different message, call s.allows directly instead, as onRightClickBlock and onTrample
        // do.
        s.notifyDenied(player, level, pos, perm);
        return false;
    }

    private static void onBreak(BlockEvent.BreakEvent e) {
        // Break events may carry a level accessor that is not a Level; those events pass
        // unchecked.
        if (!(e.getLevel() instanceof Level level)) {
            return;
        }
        ClaimsService s = service(level);
        if (s != null && !check(s, e.getPlayer(), level, e.getPos(), Permission.BREAK_BLOCKS)) {
            e.setCanceled(true);
        }
    }

    private static void onPlace(BlockEvent.EntityPlaceEvent e) {
        if (!(e.getLevel() instanceof Level level)) {
            return;
        }
        ClaimsService s = service(level);
        if (s == null) {
            return;
        }
        Entity entity = e.getEntity();
        // A player needs PLACE_BLOCKS for themselves. Any other entity placing a block is judged
        // only by the area's MOB_GRIEFING flag. A null entity is always let through.
        if (entity instanceof Player player) {
            if (!check(s, player, level, e.getPos(), Permission.PLACE_BLOCKS)) {
                e.setCanceled(true);
            }
        } else if (entity != null && !s.flag(level, e.getPos(), Permission.MOB_GRIEFING)) {
            e.setCanceled(true);
        }
    }

    /** Whether the clicked block presents an inventory worth guarding. */
    private static boolean isContainer(Level level, BlockPos pos) {
        // Block entities that implement Container count directly. The capability lookup with no
        // side also catches blocks that expose items only through an item handler.
        if (level.getBlockEntity(pos) instanceof Container) {
            return true;
        }
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null) != null;
    }

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        Level level = e.getLevel();
        ClaimsService s = service(level);
        if (s == null) {
            return;
        }
        Player player = e.getEntity();
        BlockPos pos = e.getPos();
        ItemStack stack = e.getItemStack();
        // A held BlockItem marks the click as a likely placement, which onPlace checks on its own;
        // this flag skips the item-use check and some denial messages.
        boolean placing = stack.getItem() instanceof BlockItem;

        // The block being clicked: container access vs generic interaction.
        Permission blockPerm = isContainer(level, pos) ? Permission.OPEN_CONTAINERS : Permission.INTERACT_BLOCKS;
        // Refusing the block only switches off its own use, so the held item may still act. The
        // message is held back when a non-container is clicked with a block in hand, since that
        // click is treated as a placement attempt.
        boolean blockAllowed = s.allows(player, level, pos, blockPerm);
        if (!blockAllowed) {
            e.setUseBlock(TriState.FALSE);
            if (blockPerm == Permission.OPEN_CONTAINERS || !placing) {
                s.notifyDenied(player, level, pos, blockPerm);
            }
        }

        // Held item use, for non-block items (block placement is covered by
        // onPlace). Both the clicked block and the block on the clicked face
        // must allow item use.
        if (!stack.isEmpty() && !placing) {
            // The neighbour on the clicked face is where a used item would usually act; UP is
            // assumed when there is no face. Example: clicking the top of (10,64,10) checks
            // (10,64,10) and then (10,65,10).
            BlockPos target = pos.relative(e.getFace() == null ? Direction.UP : e.getFace());
            // The || short-circuits, so if both positions deny, only the first denial message is
            // sent.
            if (!check(s, player, level, pos, Permission.USE_ITEMS) || !check(s, player, level, target, Permission.USE_ITEMS)) {
                e.setUseItem(TriState.FALSE);
            }
        }

        // The whole event is cancelled only when nothing is left allowed: the block use is denied
        // and either the item use is denied or the hand is empty. A denied block with a held
        // BlockItem is not cancelled here, so placement goes on to onPlace.
        if (e.getUseBlock() == TriState.FALSE && (e.getUseItem() == TriState.FALSE || stack.isEmpty())) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.FAIL);
        }
    }

    private static void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
        Level level = e.getLevel();
        ClaimsService s = service(level);
        if (s == null) {
            return;
        }
        ItemStack stack = e.getItemStack();
        // Only buckets and boats are checked, because their use lands on a block found by a ray
        // from the eye rather than on a clicked block; all other air-use items pass.
        if (!(stack.getItem() instanceof BucketItem) && !(stack.getItem() instanceof BoatItem)) {
            return;
        }
        Player player = e.getEntity();
        // The player's own block is the fallback target when the ray hits nothing.
        BlockPos target = player.blockPosition();
        Vec3 eye = player.getEyePosition();
        // The ray runs from the eye along the look vector for the player's block reach. Fluid.ANY
        // lets it stop on fluids, so a bucket aimed at water resolves to the water block.
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
        BlockHitResult hit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, player));
        if (hit.getType() == HitResult.Type.BLOCK) {
            target = hit.getBlockPos();
        }
        // Three positions must allow USE_ITEMS: the player's block, the hit block, and that
        // block's neighbour on the hit face, where a bucket would place or pick up fluid. On a
        // miss the target is still the player's block, and the third check uses the miss result's
        // direction.
        if (!check(s, player, level, player.blockPosition(), Permission.USE_ITEMS)
                || !check(s, player, level, target, Permission.USE_ITEMS)
                || !check(s, player, level, target.relative(hit.getDirection()), Permission.USE_ITEMS)) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.FAIL);
        }
    }

    private static void onToolModify(BlockEvent.BlockToolModificationEvent e) {
        // Simulated modifications only ask what a tool would do and change nothing, so they go
        // unchecked, as do modifications with no player.
        if (e.isSimulated() || e.getPlayer() == null || !(e.getLevel() instanceof Level level)) {
            return;
        }
        ClaimsService s = service(level);
        if (s != null && !check(s, e.getPlayer(), level, e.getPos(), Permission.USE_ITEMS)) {
            e.setCanceled(true);
        }
    }

    private static void onEntityInteract(PlayerInteractEvent.EntityInteract e) {
        ClaimsService s = service(e.getLevel());
        // The permission is read at the target entity's block, so an entity standing in a claim is
        // guarded even against a player outside it.
        if (s != null && !check(s, e.getEntity(), e.getLevel(), e.getTarget().blockPosition(), Permission.INTERACT_ENTITIES)) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.FAIL);
        }
    }

    private static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific e) {
        ClaimsService s = service(e.getLevel());
        // The same rule as onEntityInteract, applied to interactions aimed at a specific point on
        // the entity, which arrive as a separate event.
        if (s != null && !check(s, e.getEntity(), e.getLevel(), e.getTarget().blockPosition(), Permission.INTERACT_ENTITIES)) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.FAIL);
        }
    }

    private static void onAttackEntity(AttackEntityEvent e) {
        Player player = e.getEntity();
        Level level = player.level();
        ClaimsService s = service(level);
        Entity target = e.getTarget();
        if (s == null || target instanceof Player || target instanceof Enemy) {
            return; // PvP is checked in onLivingDamage; hostile mobs are not protected
        }
        // Living targets other than armor stands need DAMAGE_ANIMALS. Armor stands and non-living
        // entities such as item frames or minecarts need INTERACT_ENTITIES instead.
        Permission perm = (target instanceof LivingEntity && !(target instanceof ArmorStand))
                ? Permission.DAMAGE_ANIMALS : Permission.INTERACT_ENTITIES;
        if (!check(s, player, level, target.blockPosition(), perm)) {
            e.setCanceled(true);
        }
    }

    private static void onLivingDamage(LivingIncomingDamageEvent e) {
        LivingEntity victim = e.getEntity();
        Level level = victim.level();
        ClaimsService s = service(level);
        if (s == null) {
            return;
        }
        // getEntity gives the responsible entity rather than the direct one, so arrows and other
        // projectiles shot by a player are checked as that player's damage.
        if (!(e.getSource().getEntity() instanceof Player attacker)) {
            return; // only player-caused damage is checked here
        }
        if (victim instanceof Player) {
            if (attacker == victim) {
                return;
            }
            // PvP depends on the area flag at both ends. If either the victim's or the attacker's
            // position has PVP off, the hit is cancelled, so a player in a no-PvP area can neither
            // be hit from outside nor hit out of it.
            if (!s.flag(level, victim.blockPosition(), Permission.PVP)
                    || !s.flag(level, attacker.blockPosition(), Permission.PVP)) {
                s.notifyDenied(attacker, level, victim.blockPosition(), Permission.PVP);
                e.setCanceled(true);
            }
            return;
        }
        if (victim instanceof Enemy) {
            return; // hostile mobs can always be fought
        }
        // Passive and neutral mobs reach this point. This also covers damage that does not come
        // from a melee attack, such as projectiles, which onAttackEntity never sees.
        if (!check(s, attacker, level, victim.blockPosition(), Permission.DAMAGE_ANIMALS)) {
            e.setCanceled(true);
        }
    }

    private static void onTrample(BlockEvent.FarmlandTrampleEvent e) {
        if (!(e.getLevel() instanceof Level level)) {
            return;
        }
        ClaimsService s = service(level);
        if (s == null) {
            return;
        }
        Entity entity = e.getEntity();
        // A mob ridden by a player counts as that rider, so a player on a horse needs
        // TRAMPLE_FARMLAND. With no player involved, MOB_GRIEFING decides. Denial is silent
        // because allows is used instead of check.
        Player player = entity instanceof Player p ? p
                : (entity.getControllingPassenger() instanceof Player p2 ? p2 : null);
        boolean allowed = player != null
                ? s.allows(player, level, e.getPos(), Permission.TRAMPLE_FARMLAND)
                : s.flag(level, e.getPos(), Permission.MOB_GRIEFING);
        if (!allowed) {
            e.setCanceled(true);
        }
    }

    private static void onExplosion(ExplosionEvent.Detonate e) {
        Level level = e.getLevel();
        ClaimsService s = service(level);
        if (s == null) {
            return;
        }
        // The explosion is not cancelled as a whole. Positions whose area has EXPLOSIONS off are
        // dropped from the event's lists, so a blast on a claim border still affects the other
        // side. Players and hostile mobs are never dropped.
        e.getAffectedBlocks().removeIf(pos -> !s.flag(level, pos, Permission.EXPLOSIONS));
        e.getAffectedEntities().removeIf(entity -> !(entity instanceof Player) && !(entity instanceof Enemy)
                && !s.flag(level, entity.blockPosition(), Permission.EXPLOSIONS));
    }

    private static void onPiston(PistonEvent.Pre e) {
        if (!(e.getLevel() instanceof Level level)) {
            return;
        }
        ClaimsService s = service(level);
        if (s == null) {
            return;
        }
        PistonStructureResolver resolver = e.getStructureHelper();
        if (resolver == null) {
            return;
        }
        BlockPos piston = e.getPos();
        Set<BlockPos> touched = new HashSet<>();
        // The position directly in front of the piston is checked even when resolve fails or
        // nothing moves.
        touched.add(e.getFaceOffsetPos());
        // Only a successful resolve fills the push and destroy lists, so they are read only in
        // that case.
        if (resolver.resolve()) {
            Direction dir = resolver.getPushDirection();
            List<BlockPos> toPush = resolver.getToPush();
            for (BlockPos p : toPush) {
                touched.add(p);
                // Each pushed block is checked both where it stands and where it lands. Example:
                // pushing east a block at (5,64,0) adds (5,64,0) and (6,64,0).
                touched.add(p.relative(dir));
            }
            touched.addAll(resolver.getToDestroy());
        }
        for (BlockPos p : touched) {
            // Every touched position must pass canCross from the piston's own position. The first
            // failure cancels the whole move, so no partial push happens.
            if (!s.canCross(level, piston, p)) {
                e.setCanceled(true);
                return;
            }
        }
    }

    private static void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent e) {
        if (!(e.getLevel() instanceof Level level)) {
            return;
        }
        ClaimsService s = service(level);
        if (s == null) {
            return;
        }
        BlockState newState = e.getNewState();
        if (newState.getBlock() instanceof BaseFireBlock
                && !s.flag(level, e.getPos(), Permission.FIRE_SPREAD)) {
            // Only a fire result is reverted, by putting back the original state. Other blocks a
            // fluid makes, such as stone, are left as they are.
            e.setNewState(e.getOriginalState());
        }
    }

    private static void onMobGriefing(EntityMobGriefingEvent e) {
        Entity entity = e.getEntity();
        Level level = entity.level();
        ClaimsService s = service(level);
        if (s != null && !(entity instanceof Player)
                && !s.flag(level, entity.blockPosition(), Permission.MOB_GRIEFING)) {
            // Players are left out because their actions are checked per player elsewhere.
            // Clearing canGrief stops this entity's griefing based on the flag at the entity's own
            // position.
            e.setCanGrief(false);
        }
    }

    private static void onLivingDestroyBlock(LivingDestroyBlockEvent e) {
        LivingEntity entity = e.getEntity();
        Level level = entity.level();
        ClaimsService s = service(level);
        // Unlike onMobGriefing, the flag is read at the block being destroyed, so a mob standing
        // outside a claim cannot break blocks inside it.
        if (s != null && !(entity instanceof Player)
                && !s.flag(level, e.getPos(), Permission.MOB_GRIEFING)) {
            e.setCanceled(true);
        }
    }
}
