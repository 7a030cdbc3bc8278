/*
 * Stand-in for Minecraft's BucketItem: a bucket, empty or holding a fluid it pours out on use.
 */
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

/** A bucket of a fluid. */
public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, String name) {
        super(name);
        this.content = content;
    }

    public Fluid getFluid() {
        return this.content;
    }
}
