/*
 * Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: shows the subtitle line of a title on the player's screen.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Sets the subtitle line. */
public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {
}
