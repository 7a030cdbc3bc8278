/*
 * Stand-in for Minecraft's Registry type; only named by registry keys here.
 */
package net.minecraft.core;

/** Marker for a registry of T, so that registry keys are typed. */
public interface Registry<T> {
}
