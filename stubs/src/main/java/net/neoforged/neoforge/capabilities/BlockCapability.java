/*
 * Stand-in for NeoForge's BlockCapability: a named kind of service a block can offer, such as an
 * item handler, asked for with a context such as a side.
 */
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;

/** A block capability: its name, the type it gives and the type of its context. */
public record BlockCapability<T, C>(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
}
