/*
 * Stand-in for NeoForge's KeyConflictContext: where a key mapping is active.
 */
package net.neoforged.neoforge.client.settings;

/** IN_GAME: the key acts only while no screen is open. */
public enum KeyConflictContext { IN_GAME }
