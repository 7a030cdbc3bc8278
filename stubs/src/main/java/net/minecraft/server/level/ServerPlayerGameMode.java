/*
 * Stand-in for Minecraft's ServerPlayerGameMode: a player's actions on blocks as the server carries
 * them out. Each raises on NeoForge's bus the events the game raises and acts only when no listener
 * cancelled. Besides the game's destroyBlock, the host's verbs (hold, break, place, use) get one
 * method each, returning the line the host prints.
 */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** One player's block actions. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Puts an item, named by its id path, in the main hand. */
    public String hold(String item) {
        Item kind = Items.byName(item);
        if (kind == null) return "unknown item " + item;
        this.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(kind));
        return "holding " + item;
    }

    /** Breaks a block: BreakEvent, then the block turns to air unless cancelled. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = this.player.level();
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, this.player)).isCanceled()) {
            return false;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        return true;
    }

    /** destroyBlock, told as "broke stone at 1 64 1" or "denied". */
    public String breakBlock(BlockPos pos) {
        Block block = this.player.level().getBlockState(pos).getBlock();
        return destroyBlock(pos) ? "broke " + block + " at " + pos : "denied";
    }

    /** Places a block named by its id path: EntityPlaceEvent, then the block unless cancelled. */
    public String place(BlockPos pos, String block) {
        Block kind = Blocks.byName(block);
        return kind == null ? "unknown block " + block : place(pos, kind.defaultBlockState());
    }

    private String place(BlockPos pos, BlockState state) {
        Level level = this.player.level();
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, this.player)).isCanceled()) {
            return "denied";
        }
        level.setBlock(pos, state, 3);
        return "placed " + state.getBlock() + " at " + pos;
    }

    /**
     * Right-clicks the top of a block with the held item. The player turns to look at it and
     * RightClickBlock is raised. Unless it is cancelled, a container opens if the block's use is
     * allowed; otherwise the item acts if its use is allowed: a block item places its block on
     * top, and a bucket or boat, whose use the game raises after the click as RightClickItem,
     * pours its fluid or tells of a boat placed beside the block the player looks at. Other items
     * and an empty hand do nothing.
     */
    public String useItemOn(BlockPos pos) {
        Level level = this.player.level();
        Vec3 top = new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        lookAt(top);
        PlayerInteractEvent.RightClickBlock click = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(
                this.player, InteractionHand.MAIN_HAND, pos, new BlockHitResult(Direction.UP, pos)));
        if (click.isCanceled()) return "denied";
        Block block = level.getBlockState(pos).getBlock();
        if (click.getUseBlock() != TriState.FALSE && level.getBlockEntity(pos) instanceof Container) {
            return "opened " + block + " at " + pos;
        }
        if (click.getUseItem() == TriState.FALSE) return "denied";
        Item item = this.player.getMainHandItem().getItem();
        if (item instanceof BlockItem blockItem) return place(pos.above(), blockItem.getBlock().defaultBlockState());
        if (!(item instanceof BucketItem) && !(item instanceof BoatItem)) return "clicked " + block + " at " + pos;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(this.player, InteractionHand.MAIN_HAND)).isCanceled()) {
            return "denied";
        }
        // The item traces its own ray from the eyes, as the game's bucket and boat do.
        Vec3 eye = this.player.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(this.player.getViewVector(1.0F).scale(
                this.player.blockInteractionRange())), ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, this.player));
        if (hit.getType() == HitResult.Type.MISS) return item + " reached no block";
        BlockPos target = hit.getBlockPos().relative(hit.getDirection());
        if (item instanceof BucketItem bucket) {
            level.setBlock(target, Blocks.byName(bucket.getFluid().toString()).defaultBlockState(), 3);
            return "poured " + bucket.getFluid() + " at " + target;
        }
        // The boat is told, not kept: nothing in this world reads a boat entity.
        return "placed " + item + " at " + target;
    }

    /** Turns the player's eyes to a point. */
    private void lookAt(Vec3 target) {
        Vec3 d = target.subtract(this.player.getEyePosition());
        this.player.setYRot((float) Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0F);
        this.player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }
}
