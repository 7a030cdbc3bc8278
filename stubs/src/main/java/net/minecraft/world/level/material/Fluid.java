/*
 * Stand-in for Minecraft's Fluid: a kind of fluid, with the tag it belongs to.
 */
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

/** A fluid kind, such as water. */
public class Fluid {
    private final String name;
    private final @Nullable TagKey<Fluid> tag;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(String name, @Nullable TagKey<Fluid> tag) {
        this.name = name;
        this.tag = tag;
    }

    public FluidState defaultFluidState() {
        return this.defaultState;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tag == this.tag;
    }

    /** The fluid's id path, such as "water". */
    @Override
    public String toString() {
        return this.name;
    }
}
