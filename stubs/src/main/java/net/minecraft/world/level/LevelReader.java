/*
 * Stand-in for Minecraft's LevelReader: read access to a level, the type fire code is handed.
 */
package net.minecraft.world.level;

/** A readable level. */
public interface LevelReader extends BlockGetter {
}
