/*
 * Stand-in for Minecraft's InteractionResult: how a click on a block, item or entity ended.
 */
package net.minecraft.world;

/** The outcome of an interaction; FAIL stops it, the one outcome the project gives. */
public enum InteractionResult {
    FAIL
}
