/*
 * Stand-in for Minecraft's FluidState: the fluid in one block.
 */
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** A fluid in a block, or none. */
public final class FluidState {
    private final Fluid type;

    public FluidState(Fluid type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return this.type == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return this.type.is(tag);
    }
}
