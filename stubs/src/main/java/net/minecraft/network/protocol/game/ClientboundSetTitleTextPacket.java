/*
 * Stand-in for Minecraft's ClientboundSetTitleTextPacket: shows the title line of a title on the player's screen.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Sets the title line. */
public record ClientboundSetTitleTextPacket(Component text) implements Packet<Object> {
}
