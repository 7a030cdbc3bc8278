/*
 * Stand-in for Minecraft's TagKey: the name of a tag, a set of registry entries such as fluids.
 */
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** A tag's id; entries say themselves which tags they are in. */
public record TagKey<T>(ResourceLocation location) {
}
