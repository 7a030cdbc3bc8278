/*
 * Stand-in for Minecraft's CustomPacketPayload: a mod's packet body, named by its Type's id.
 */
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A payload sent on a mod channel; {@link #type()} names the channel and so its codec and handler. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel id of one payload class; equal ids are the same channel. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
