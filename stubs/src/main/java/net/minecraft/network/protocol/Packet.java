/*
 * Stand-in for Minecraft's Packet: something the server sends on a player's connection.
 */
package net.minecraft.network.protocol;

/** A packet; here each kind is a record of what it carries. */
public interface Packet<T> {
}
