/*
 * Stand-in for Minecraft's Container: something that holds item slots, such as a chest.
 */
package net.minecraft.world;

/** An inventory; only whether a block entity is one matters here. */
public interface Container {
}
