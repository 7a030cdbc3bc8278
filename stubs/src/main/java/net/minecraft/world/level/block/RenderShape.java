/*
 * Stand-in for Minecraft's RenderShape: how a block state is drawn.
 */
package net.minecraft.world.level.block;

/** Drawn as a model, or not drawn at all (air, fluids drawn apart). */
public enum RenderShape {
    INVISIBLE,
    MODEL
}
