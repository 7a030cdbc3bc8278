/*
 * Stand-in for Minecraft's BlockHitResult: a ray's end on a block face, or a miss.
 */
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A ray's end: the block and the face it entered by, or for a miss the block at the ray's end. */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Direction direction, BlockPos blockPos) {
        this(direction, blockPos, false);
    }

    private BlockHitResult(Direction direction, BlockPos blockPos, boolean miss) {
        this.direction = direction;
        this.blockPos = blockPos;
        this.miss = miss;
    }

    /** A ray that hit nothing: the face pointing back along it and the block at its end. */
    public static BlockHitResult miss(Direction direction, BlockPos blockPos) {
        return new BlockHitResult(direction, blockPos, true);
    }

    @Override
    public Type getType() {
        return this.miss ? Type.MISS : Type.BLOCK;
    }

    public BlockPos getBlockPos() {
        return this.blockPos;
    }

    public Direction getDirection() {
        return this.direction;
    }
}
