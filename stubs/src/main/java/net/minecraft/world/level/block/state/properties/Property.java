/*
 * Stand-in for Minecraft's Property: one named attribute of a block state, such as a piston's facing.
 */
package net.minecraft.world.level.block.state.properties;

/** A block state property, told apart by identity. */
public class Property<T> {
}
