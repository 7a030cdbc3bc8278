/*
 * Stand-in for Minecraft's PistonStructureResolver: works out which blocks a piston moves.
 */
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/** The blocks an extending piston pushes and destroys. */
public class PistonStructureResolver {
    /** The most blocks a piston moves, as in the game. */
    private static final int PUSH_LIMIT = 12;

    private final Level level;
    private final BlockPos pistonPos;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pushDirection) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.pushDirection = pushDirection;
    }

    /**
     * Follows the line of blocks in front of the piston up to the first air. A fluid or fire is
     * destroyed rather than pushed and ends the line. False when more than 12 blocks would move.
     */
    public boolean resolve() {
        this.toPush.clear();
        this.toDestroy.clear();
        for (BlockPos pos = this.pistonPos.relative(this.pushDirection); ; pos = pos.relative(this.pushDirection)) {
            BlockState state = this.level.getBlockState(pos);
            if (state.isAir()) return true;
            if (state.getBlock() instanceof LiquidBlock || state.getBlock() instanceof BaseFireBlock) {
                this.toDestroy.add(pos);
                return true;
            }
            if (this.toPush.size() == PUSH_LIMIT) return false;
            this.toPush.add(pos);
        }
    }

    public Direction getPushDirection() {
        return this.pushDirection;
    }

    public List<BlockPos> getToPush() {
        return this.toPush;
    }

    public List<BlockPos> getToDestroy() {
        return this.toDestroy;
    }
}
