/*
 * Stand-in for Minecraft's LevelAccessor: the level type block events carry, which need not be a
 * full Level in the game (a world-generation region, say).
 */
package net.minecraft.world.level;

/** A level as block events see it. */
public interface LevelAccessor extends LevelReader {
}
