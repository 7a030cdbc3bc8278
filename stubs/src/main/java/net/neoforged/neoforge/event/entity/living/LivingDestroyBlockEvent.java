/*
 * Stand-in for NeoForge's LivingDestroyBlockEvent: a mob (a wither, an ender dragon, a ravager) is
 * about to destroy a block.
 */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** A mob destroying a block; cancelling keeps the block. */
public class LivingDestroyBlockEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final BlockPos pos;

    public LivingDestroyBlockEvent(LivingEntity entity, BlockPos pos) {
        this.entity = entity;
        this.pos = pos;
    }

    public LivingEntity getEntity() {
        return this.entity;
    }

    public BlockPos getPos() {
        return this.pos;
    }
}
