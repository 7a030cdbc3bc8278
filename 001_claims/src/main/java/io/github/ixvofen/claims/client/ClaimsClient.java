/*
 * Sets up the client side: it registers an open key on the mod bus and, on every client tick,
 * drains that key's clicks to open the claims screen. openScreen is also reached through
 * ClientPayloads when the server asks for it. It opens the screen only when a player and a
 * connection exist and the server has the RequestStatePayload channel.
 */
package io.github.ixvofen.claims.client;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.ixvofen.claims.network.RequestStatePayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client bootstrap. Holds the open key and opens the screen.
 */
public final class ClaimsClient {

    /**
     * Defaults to G, and the IN_GAME context keeps it from conflicting with keys used while a
     * screen is open.
     */
    public static final KeyMapping OPEN_KEY = new KeyMapping(
            "key.dioaddons_claims.open", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, InputConstants.KEY_G, "key.categories.dioaddons_claims");

    private ClaimsClient() {}

    public static void init(IEventBus modBus) {
        modBus.addListener((RegisterKeyMappingsEvent e) -> e.register(OPEN_KEY));

        // The while loop drains every click queued since the last tick, so no presses carry over
        // to later ticks.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> {
            while (OPEN_KEY.consumeClick()) openScreen();
        });
    }

    /** Opens the screen only if the server knows the mod's channel; otherwise tells the player. */
    public static void openScreen() {
        Minecraft mc = Minecraft.getInstance();
        // With no player or connection the client is not in a world, so there is nothing to open.
        if (mc.player == null || mc.getConnection() == null) return;
        // Without this channel the screen could not send its requests, so the player gets an
        // action-bar message instead.
        if (!mc.getConnection().hasChannel(RequestStatePayload.TYPE)) {
            mc.player.displayClientMessage(Component.translatable("dioaddons_claims.gui.server_missing"), true);
            return;
        }
        mc.setScreen(new ClaimsScreen());
    }
}
