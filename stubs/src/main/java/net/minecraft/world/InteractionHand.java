/*
 * Stand-in for Minecraft's InteractionHand: which hand a player acts with.
 */
package net.minecraft.world;

/** A player's hand. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
