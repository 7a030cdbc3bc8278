/*
 * Stand-in for Minecraft's Heightmap: the kinds of column height the game tracks.
 */
package net.minecraft.world.level.levelgen;

/** Column heights, named by kind. */
public final class Heightmap {
    private Heightmap() {}

    /** Which blocks count for a height. */
    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING_NO_LEAVES
    }
}
