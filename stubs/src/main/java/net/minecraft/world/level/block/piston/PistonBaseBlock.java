/*
 * Stand-in for Minecraft's PistonBaseBlock: a piston, facing the way it pushes.
 */
package net.minecraft.world.level.block.piston;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** A piston. */
public class PistonBaseBlock extends Block {
    public static final Property<Direction> FACING = new Property<>();

    public PistonBaseBlock(String name) {
        super(name);
    }
}
