/*
 * Stand-in for NeoForge's PistonEvent: events of a piston moving.
 */
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.Nullable;

/** A piston's event: the piston's position and the way it faces. */
public abstract class PistonEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final Direction direction;

    protected PistonEvent(LevelAccessor level, BlockPos pos, Direction direction) {
        this.level = level;
        this.pos = pos;
        this.direction = direction;
    }

    public LevelAccessor getLevel() {
        return this.level;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    /** The position right in front of the piston's face. */
    public BlockPos getFaceOffsetPos() {
        return this.pos.relative(this.direction);
    }

    /** A fresh resolver of what the piston would move; null when the level is no full Level. */
    public @Nullable PistonStructureResolver getStructureHelper() {
        return this.level instanceof Level l ? new PistonStructureResolver(l, this.pos, this.direction) : null;
    }

    /** A piston is about to extend; cancelling keeps it and the blocks in front where they are. */
    public static class Pre extends PistonEvent implements ICancellableEvent {
        public Pre(Level level, BlockPos pos, Direction direction) {
            super(level, pos, direction);
        }
    }
}
