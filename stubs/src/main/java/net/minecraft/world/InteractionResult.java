/*
 * Stand-in for Minecraft's InteractionResult: how a click on a block, item or entity ended.
 */
package net.minecraft.world;

/** The outcome of an interaction: PASS lets the next step try, FAIL stops it. */
public enum InteractionResult {
    PASS,
    FAIL
}
