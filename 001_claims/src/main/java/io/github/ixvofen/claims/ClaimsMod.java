/*
 * Wires the mod into NeoForge when it is constructed: it registers the server and client config
 * specs, adds payload registration to the mod bus, and adds game-bus listeners that start and stop
 * ClaimsService with the server and forward server ticks, logins and logouts to it. The service is
 * looked up through ClaimsService.get() on every event instead of being kept, so each forwarding
 * listener checks for null and does nothing while no service is running. ProtectionHandler adds
 * its own listeners to the same bus, and keybind and screen setup is added only on a physical
 * client.
 */
package io.github.ixvofen.claims;

import com.mojang.logging.LogUtils;

import io.github.ixvofen.claims.client.ClaimsClient;
import io.github.ixvofen.claims.command.ClaimsCommands;
import io.github.ixvofen.claims.config.ClaimsConfig;
import io.github.ixvofen.claims.network.ClaimsNetwork;
import io.github.ixvofen.claims.protection.ProtectionHandler;
import io.github.ixvofen.claims.server.ClaimsService;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/** Entry point. Gameplay runs on the server; the client only gets a keybind and a screen. */
@Mod(ClaimsMod.MOD_ID)
public final class ClaimsMod {

    public static final String MOD_ID = "dioaddons_claims";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ClaimsMod(IEventBus modEventBus, ModContainer container) {
        // The SERVER spec is loaded with each running server, while the CLIENT spec stays with the
        // local player's installation.
        container.registerConfig(ModConfig.Type.SERVER, ClaimsConfig.SERVER_SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClaimsConfig.CLIENT_SPEC);

        // Payload registration is a mod-bus event, so it goes on modEventBus and not on
        // NeoForge.EVENT_BUS like the gameplay listeners below.
        modEventBus.addListener(ClaimsNetwork::register);

        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(ClaimsCommands::register);
        // The service's lifetime follows the server, so one running server has one service and a
        // new one is created on each start.
        bus.addListener((ServerStartingEvent e) -> ClaimsService.start(e.getServer()));
        bus.addListener((ServerStoppedEvent e) -> ClaimsService.stop());
        // Post runs after the server has ticked its worlds, and the null check skips ticks that
        // fall outside start and stop.
        bus.addListener((ServerTickEvent.Post e) -> {
            ClaimsService s = ClaimsService.get();
            if (s != null) s.tick();
        });
        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            ClaimsService s = ClaimsService.get();
            if (s != null) {
                // The pattern match gives the ServerPlayer type that onPlayerLogin needs and skips
                // any other Player.
                if (e.getEntity() instanceof ServerPlayer p) s.onPlayerLogin(p);
            }
        });
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            ClaimsService s = ClaimsService.get();
            if (s != null) {
                if (e.getEntity() instanceof ServerPlayer p) s.onPlayerLogout(p);
            }
        });
        ProtectionHandler.register(bus);

        // ClaimsClient touches client-only classes such as KeyMapping, so it is referenced only on
        // a client and never loaded on a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            ClaimsClient.init(modEventBus);
        }

        LOGGER.info("Diorama Addons: Claims {} loaded", container.getModInfo().getVersion());
    }
}
