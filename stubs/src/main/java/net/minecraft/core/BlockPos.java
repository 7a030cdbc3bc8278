/*
 * Stand-in for Minecraft's BlockPos: the integer position of one block, with its mutable variant.
 */
package net.minecraft.core;

/** A block position; equal when the three coordinates are equal, whatever the subclass. */
public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    // Not final, so that MutableBlockPos can move the same object.
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The block holding a point: coordinates are floored, so -0.5 lies in block -1. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }

    public BlockPos relative(Direction direction) {
        return new BlockPos(this.x + direction.getStepX(), this.y + direction.getStepY(), this.z + direction.getStepZ());
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    /** A position that no longer changes, for use as a map key. */
    public BlockPos immutable() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == this.x && p.y == this.y && p.z == this.z;
    }

    @Override
    public int hashCode() {
        return (this.y + this.z * 31) * 31 + this.x;
    }

    /** "x y z", as the host prints positions. */
    @Override
    public String toString() {
        return this.x + " " + this.y + " " + this.z;
    }

    /** A position that is moved in place, so a loop over many blocks needs no new objects. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(this.x, this.y, this.z);
        }
    }
}
