/*
 * Builds the payload types of the claims channel, so every payload's id lies under the mod's
 * namespace and reads dioaddons_claims:<path>.
 */
package io.github.ixvofen.claims.network;

import io.github.ixvofen.claims.ClaimsMod;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Payload type ids of the claims mod. */
public final class Payloads {
    private Payloads() {}

    /** The type whose id is {@code dioaddons_claims:<path>}. */
    public static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(ClaimsMod.MOD_ID, path));
    }
}
