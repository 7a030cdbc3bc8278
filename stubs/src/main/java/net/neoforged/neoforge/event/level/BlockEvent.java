/*
 * Stand-in for NeoForge's BlockEvent: events about one block, raised by the game before it breaks,
 * places or changes that block.
 */
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.Nullable;

/** An event about the block at a position. */
public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;

    protected BlockEvent(LevelAccessor level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public LevelAccessor getLevel() {
        return this.level;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    /** A player is about to break the block; cancelling keeps it. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(LevelAccessor level, BlockPos pos, Player player) {
            super(level, pos);
            this.player = player;
        }

        public Player getPlayer() {
            return this.player;
        }
    }

    /** An entity (a player, or a mob such as an enderman) is about to place a block; cancelling stops it. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final @Nullable Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, @Nullable Entity entity) {
            super(level, pos);
            this.entity = entity;
        }

        public @Nullable Entity getEntity() {
            return this.entity;
        }
    }

    /** An entity landing on farmland is about to trample it to dirt; cancelling keeps the farmland. */
    public static class FarmlandTrampleEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public FarmlandTrampleEvent(LevelAccessor level, BlockPos pos, Entity entity) {
            super(level, pos);
            this.entity = entity;
        }

        public Entity getEntity() {
            return this.entity;
        }
    }

    /**
     * A tool (a hoe tilling, an axe stripping) is about to change the block; cancelling stops it. A
     * simulated event only asks what the tool would do.
     */
    public static class BlockToolModificationEvent extends BlockEvent implements ICancellableEvent {
        private final @Nullable Player player;
        private final boolean simulate;

        public BlockToolModificationEvent(LevelAccessor level, BlockPos pos, @Nullable Player player, boolean simulate) {
            super(level, pos);
            this.player = player;
            this.simulate = simulate;
        }

        public @Nullable Player getPlayer() {
            return this.player;
        }

        public boolean isSimulated() {
            return this.simulate;
        }
    }

    /**
     * A fluid is about to make a block at the position, such as lava setting fire or meeting water;
     * the block put there is whatever new state the listeners leave.
     */
    public static class FluidPlaceBlockEvent extends BlockEvent {
        private final BlockState originalState;
        private BlockState newState;

        public FluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockState newState) {
            super(level, pos);
            this.originalState = level.getBlockState(pos);
            this.newState = newState;
        }

        /** The block there before the fluid acted. */
        public BlockState getOriginalState() {
            return this.originalState;
        }

        public BlockState getNewState() {
            return this.newState;
        }

        public void setNewState(BlockState newState) {
            this.newState = newState;
        }
    }
}
