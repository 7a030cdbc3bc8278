/*
 * Stand-in for Minecraft's ChestBlockEntity: a chest's inventory.
 */
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

/** A chest's block entity, which is a container. */
public class ChestBlockEntity extends BlockEntity implements Container {
}
