/*
 * Stand-in for Minecraft's ChestBlock: a chest, holding its items in a block entity.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A chest. */
public class ChestBlock extends Block implements EntityBlock {
    public ChestBlock(String name) {
        super(name);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity();
    }
}
