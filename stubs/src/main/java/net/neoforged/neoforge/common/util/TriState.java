/*
 * Stand-in for NeoForge's TriState: yes, no, or leave it to the game.
 */
package net.neoforged.neoforge.common.util;

/** A three-way answer; DEFAULT lets the game decide. */
public enum TriState {
    DEFAULT,
    FALSE
}
