/*
 * Receives server payloads on the client: an open request goes through ClaimsClient.openScreen
 * with its channel check, and a state update goes only to a ClaimsScreen that is open and is
 * dropped otherwise.
 */
package io.github.ixvofen.claims.client;

import io.github.ixvofen.claims.network.StatePayload;

import net.minecraft.client.Minecraft;

/**
 * Client-side receivers for the network payloads.
 */
public final class ClientPayloads {

    private ClientPayloads() {}

    public static void openScreen() {
        ClaimsClient.openScreen();
    }

    public static void state(StatePayload state) {
        if (Minecraft.getInstance().screen instanceof ClaimsScreen screen) screen.onState(state);
    }
}
