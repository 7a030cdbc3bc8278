/*
 * Stand-in for Minecraft's FlowingFluid: a fluid that spreads, water or lava (the claims mixin's
 * target; nothing flows here).
 */
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** A spreading fluid. */
public class FlowingFluid extends Fluid {
    public FlowingFluid(String name, TagKey<Fluid> tag) {
        super(name, tag);
    }
}
