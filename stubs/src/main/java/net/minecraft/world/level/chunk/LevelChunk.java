/*
 * Stand-in for Minecraft's LevelChunk: the blocks of one 16 by 16 column, generated flat (grass at
 * y 64 over three layers of dirt over stone down to y -64) with the blocks set since kept apart.
 */
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

/** One chunk's blocks and block entities. */
public class LevelChunk {
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** One above the highest block ever set, at least the ground's top; heights are searched down from here. */
    private int top = 65;

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }

    /** False: only the game's placeholder for a missing chunk is empty. */
    public boolean isEmpty() {
        return false;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = this.changed.get(pos);
        if (state != null) return state;
        int y = pos.getY();
        Block ground = y == 64 ? Blocks.GRASS_BLOCK : y >= 61 && y < 64 ? Blocks.DIRT : y >= -64 && y < 61 ? Blocks.STONE : Blocks.AIR;
        return ground.defaultBlockState();
    }

    /** Sets a block, giving it a new block entity when its block has one; returns the old state. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        this.changed.put(key, state);
        if (state.getBlock() instanceof EntityBlock block) this.blockEntities.put(key, block.newBlockEntity(key, state));
        else this.blockEntities.remove(key);
        if (!state.isAir()) this.top = Math.max(this.top, key.getY() + 1);
        return old;
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return this.blockEntities.get(pos);
    }

    /**
     * The y of the column's highest block (y -65 when the column is empty), for every heightmap
     * alike: the flat world has no leaves. x and z count within the chunk, as in the
     * game, so world coordinates give the same column.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int y = this.top - 1; y >= -64; y--) {
            if (!getBlockState(at.set((this.pos.x << 4) + (x & 15), y, (this.pos.z << 4) + (z & 15))).isAir()) return y;
        }
        return -65;
    }
}
