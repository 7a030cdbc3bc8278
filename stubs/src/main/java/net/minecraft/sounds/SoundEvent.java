/*
 * Stand-in for Minecraft's SoundEvent: a sound named by its id.
 */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A playable sound. */
public record SoundEvent(ResourceLocation location) {
}
