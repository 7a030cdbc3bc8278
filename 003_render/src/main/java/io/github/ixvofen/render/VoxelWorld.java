package io.github.ixvofen.render;

/**
 * Read-only, voxel-query view over a world, so rendering logic can run against synthetic data.
 */
public interface VoxelWorld {
  /** Sentinel signalling "no data". */
  int UNKNOWN = Integer.MIN_VALUE;

  /** Lowest block Y. */
  int minY();

  /** Highest block Y. */
  int maxY();

  /** The block looked up at {@code (x,y,z)}. */
  int look(int x, int y, int z);

  /** The surface value of the column at {@code (x,z)}. */
  int surface(int x, int z);

  /** The tint for the given {@code layer} at {@code (x,z)}. */
  int tint(int x, int z, byte layer);
}
