/*
 * Registers every claims payload on one versioned registrar. Six client-to-server payloads go to
 * ServerPayloads handlers, and two server-to-client payloads go to ClientPayloads, which either
 * opens the screen or applies received state.
 */
package io.github.ixvofen.claims.network;

import io.github.ixvofen.claims.client.ClientPayloads;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClaimsNetwork {
    /**
     * Payload version given to the registrar; both sides must use the same value for the channel
     * to match.
     */
    public static final String VERSION = "3";

    private ClaimsNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // optional() marks these payloads as not required, so a peer without them can still
        // connect.
        PayloadRegistrar r = event.registrar(VERSION).optional();
        r.playToServer(RequestStatePayload.TYPE, RequestStatePayload.CODEC, ServerPayloads::requestState);
        r.playToServer(UnsubscribePayload.TYPE, UnsubscribePayload.CODEC, ServerPayloads::unsubscribe);
        r.playToServer(ClaimChunksPayload.TYPE, ClaimChunksPayload.CODEC, ServerPayloads::claimChunks);
        r.playToServer(EditClaimPayload.TYPE, EditClaimPayload.CODEC, ServerPayloads::editClaim);
        r.playToServer(ClaimSettingsPayload.TYPE, ClaimSettingsPayload.CODEC, ServerPayloads::claimSettings);
        r.playToServer(AdminActionPayload.TYPE, AdminActionPayload.CODEC, ServerPayloads::adminAction);
        // The handler ignores the payload itself, since OpenScreenPayload carries no data.
        r.playToClient(OpenScreenPayload.TYPE, OpenScreenPayload.CODEC, (p, ctx) -> ClientPayloads.openScreen());
        r.playToClient(StatePayload.TYPE, StatePayload.CODEC, (p, ctx) -> ClientPayloads.state(p));
    }
}
