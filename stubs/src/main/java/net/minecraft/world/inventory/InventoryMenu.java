/*
 * Stand-in for Minecraft's InventoryMenu: here only the name of the block texture atlas it holds.
 */
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

/** The player's inventory screen menu. */
public final class InventoryMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private InventoryMenu() {}
}
