/*
 * Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: how long a title fades in, stays and
 * fades out, in ticks.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title timing. */
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
}
