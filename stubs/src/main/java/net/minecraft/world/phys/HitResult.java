/*
 * Stand-in for Minecraft's HitResult: where a ray traced through the world ended.
 */
package net.minecraft.world.phys;

/** The end of a ray, and whether it hit something. */
public abstract class HitResult {
    public abstract Type getType();

    /** What the ray ended on. */
    public enum Type {
        MISS,
        BLOCK
    }
}
