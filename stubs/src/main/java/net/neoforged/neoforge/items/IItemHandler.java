/*
 * Stand-in for NeoForge's IItemHandler: the item-slot interface a block may offer as a capability.
 */
package net.neoforged.neoforge.items;

/** An item inventory offered through a capability. */
public interface IItemHandler {
}
