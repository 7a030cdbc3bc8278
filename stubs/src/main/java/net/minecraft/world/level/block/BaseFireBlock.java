/*
 * Stand-in for Minecraft's BaseFireBlock: the common type of fire blocks.
 */
package net.minecraft.world.level.block;

/** A fire block; fires give full light. */
public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(String name) {
        super(name, 15);
    }
}
