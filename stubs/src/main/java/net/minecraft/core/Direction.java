/*
 * Stand-in for Minecraft's Direction: the six faces of a block, each with its unit step.
 */
package net.minecraft.core;

/** One of the six axis directions. */
public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return this.stepX;
    }

    public int getStepY() {
        return this.stepY;
    }

    public int getStepZ() {
        return this.stepZ;
    }

    /** The direction closest to a vector; NORTH for the zero vector, as in the game. */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double max = 0;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > max) {
                max = dot;
                best = d;
            }
        }
        return best;
    }
}
