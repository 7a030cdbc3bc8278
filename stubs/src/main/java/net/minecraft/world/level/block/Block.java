/*
 * Stand-in for Minecraft's Block: a kind of block, named by its registry path.
 */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** A block kind, such as stone. */
public class Block {
    private final String name;
    private final BlockState defaultState;

    public Block(String name) {
        this(name, 0);
    }

    /** @param lightEmission the light level the block gives off, 0 to 15 */
    public Block(String name, int lightEmission) {
        this.name = name;
        this.defaultState = new BlockState(this, lightEmission);
    }

    public BlockState defaultBlockState() {
        return this.defaultState;
    }

    /** The block's id path, such as "stone", as the host prints it. */
    @Override
    public String toString() {
        return this.name;
    }
}
