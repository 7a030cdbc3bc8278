/*
 * Stand-in for Minecraft's HitResult: where a ray traced through the world ended.
 */
package net.minecraft.world.phys;

/** The end of a ray: a point, and whether it hit something. */
public abstract class HitResult {
    private final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return this.location;
    }

    public abstract Type getType();

    /** What the ray ended on. */
    public enum Type {
        MISS,
        BLOCK
    }
}
