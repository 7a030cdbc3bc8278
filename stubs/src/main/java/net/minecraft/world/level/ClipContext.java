/*
 * Stand-in for Minecraft's ClipContext: a ray to trace through the blocks of a level.
 */
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A ray from one point to another. The stand-in's blocks are all full cubes or fluids, so the ray
 * stops at the first block that is not air under the modes the project asks for (block outlines,
 * any fluid), which are the only ones given here.
 */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return this.from;
    }

    public Vec3 getTo() {
        return this.to;
    }

    /** Which block shape stops the ray. */
    public enum Block {
        OUTLINE
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        ANY
    }
}
