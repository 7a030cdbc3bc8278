/*
 * Stand-in for NeoForge's Capabilities: the capabilities NeoForge defines.
 */
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.items.IItemHandler;

/** NeoForge's own capabilities. */
public final class Capabilities {
    private Capabilities() {}

    /** Item inventories. */
    public static final class ItemHandler {
        /** A block's items, asked for from a side or, with a null side, as a whole. */
        public static final BlockCapability<IItemHandler, Direction> BLOCK = new BlockCapability<>(
                ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class, Direction.class);

        private ItemHandler() {}
    }
}
