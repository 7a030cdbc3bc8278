/*
 * Stand-in for Minecraft's Fluids: the fluid kinds.
 */
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

/** Fluid kinds; EMPTY is the fluid of every block that holds none. */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", null);
    public static final FlowingFluid WATER = new FlowingFluid("water", FluidTags.WATER);

    private Fluids() {}
}
