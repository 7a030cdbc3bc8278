/*
 * Stand-in for Minecraft's BlockColors: the tint a block's tinted faces get. Only the grass block
 * has one here, the plains' grass green; the flat world has no leaves.
 */
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Block tints by state. */
public class BlockColors {
    /** The tint as RGB, or -1 for a block with no colour handler. */
    public int getColor(BlockState state, @Nullable BlockGetter level, @Nullable BlockPos pos, int tintIndex) {
        return state.getBlock() == Blocks.GRASS_BLOCK ? 0x91BD59 : -1;
    }
}
