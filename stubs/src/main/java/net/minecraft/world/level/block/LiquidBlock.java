/*
 * Stand-in for Minecraft's LiquidBlock: the block form of a fluid, such as water.
 */
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FlowingFluid;

/** A fluid standing in the world as a block. */
public class LiquidBlock extends Block {
    public final FlowingFluid fluid;

    public LiquidBlock(String name, FlowingFluid fluid) {
        super(name);
        this.fluid = fluid;
    }
}
