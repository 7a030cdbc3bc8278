/*
 * Stand-in for Minecraft's BlockEntity: the extra data a block such as a chest keeps.
 */
package net.minecraft.world.level.block.entity;

/** A block's entity. */
public abstract class BlockEntity {
}
