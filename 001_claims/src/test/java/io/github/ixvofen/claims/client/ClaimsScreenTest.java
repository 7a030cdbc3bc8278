package io.github.ixvofen.claims.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ixvofen.claims.HostConsole;
import io.github.ixvofen.claims.client.terrain.TerrainTexture;
import io.github.ixvofen.claims.core.Claim;
import io.github.ixvofen.claims.server.ClaimsService;
import io.github.ixvofen.claimsapi.ChunkCoord;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The claims map driven as a player drives it, through the host's client verbs. The screen is 640 x 360
 * with a grid of radius 10 in cells of 14 around alice's chunk (0, 0): chunk (x, z) is at (216 + 14x,
 * 173 + 14z); the panel starts at x 432.
 */
class ClaimsScreenTest {
    @TempDir
    Path dir;
    private HostConsole console;

    @AfterEach
    void stop() {
        if (console != null) console.host().stop();
    }

    private void run(String... lines) {
        if (console == null) console = new HostConsole(dir.resolve("world"));
        console.run(lines);
    }

    private ServerPlayer player(String name) {
        return console.host().server().getPlayerList().getPlayerByName(name);
    }

    private Claim aliceClaim() {
        return ClaimsService.get().store().claimsOf(player("alice").getUUID()).get(0);
    }

    @Test
    void gOpensTheMapWhichLoadsAndClosingUnsubscribes() {
        run("join alice", "alice press G", "tick 2");
        assertInstanceOf(ClaimsScreen.class, Minecraft.getInstance().screen);
        assertTrue(ClaimsService.get().isSubscribed(player("alice")));
        // The state arrived and the terrain sampled for it was uploaded.
        assertNotNull(Minecraft.getInstance().getTextureManager().getTexture(TerrainTexture.ID));
        run("alice close", "tick");
        assertFalse(ClaimsService.get().isSubscribed(player("alice")));
        assertNull(Minecraft.getInstance().getTextureManager().getTexture(TerrainTexture.ID));
    }

    @Test
    void leftDragClaimsFreeChunksAndOneStartingOnAnOwnClaimReleases() {
        run("join alice", "alice press G", "tick 2", "alice drag 230 173 244 187", "tick");
        assertEquals(Set.of(ChunkCoord.pack(1, 0), ChunkCoord.pack(2, 0), ChunkCoord.pack(1, 1), ChunkCoord.pack(2, 1)),
                aliceClaim().chunks());
        run("alice drag 244 187 244 173", "tick");
        assertEquals(Set.of(ChunkCoord.pack(1, 0), ChunkCoord.pack(1, 1)), aliceClaim().chunks());
    }

    @Test
    void rightClickSelectsTheClaimThatTheTabsEdit() {
        run("join alice", "join bob", "alice press G", "tick 2", "alice click 230 173", "tick",
                "alice click 230 173 right",
                // Claims tab: the name box takes typing at its end; Rename sends it.
                "alice click 500 150", "alice type North", "alice click 600 150",
                // Members tab: bob added by name.
                "alice click 500 34", "alice click 500 105", "alice type bob", "alice click 600 105",
                // Settings tab: the welcome title outlives the state an alarm toggle brings, then is saved.
                "alice click 600 34", "alice click 500 78", "alice type Hi {player}", "alice click 470 180", "tick",
                "alice click 500 198", "tick");
        assertEquals("Claim 1North", aliceClaim().name());
        assertTrue(aliceClaim().isMember(player("bob").getUUID()));
        assertTrue(aliceClaim().settings().alarmOwner());
        assertEquals("Hi {player}", aliceClaim().settings().welcomeTitle());
    }
}
