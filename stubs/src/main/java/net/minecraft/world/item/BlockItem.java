/*
 * Stand-in for Minecraft's BlockItem: an item that places a block.
 */
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item form of a block; named as its block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        super(block.toString());
        this.block = block;
    }

    public Block getBlock() {
        return this.block;
    }
}
