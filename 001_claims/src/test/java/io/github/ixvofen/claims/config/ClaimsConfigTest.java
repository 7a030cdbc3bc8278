package io.github.ixvofen.claims.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ixvofen.claims.HostConsole;
import io.github.ixvofen.claims.core.ClaimLimits;
import io.github.ixvofen.claims.core.Permission;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ClaimsConfig's server and client files, written and read by the config loader. */
class ClaimsConfigTest {

    @TempDir
    Path dir;

    /** The specs are static singletons: load them from empty folders so later tests see the defaults. */
    @AfterEach
    void resetToDefaults(@TempDir Path empty) throws IOException {
        load(ModConfig.Type.SERVER, empty);
        load(ModConfig.Type.CLIENT, empty);
    }

    private static String load(ModConfig.Type type, Path dir) throws IOException {
        ModConfig config = new ModConfig(type, type == ModConfig.Type.SERVER ? ClaimsConfig.SERVER_SPEC
                : ClaimsConfig.CLIENT_SPEC, "dioaddons_claims");
        ConfigTracker.INSTANCE.trackConfig(config);
        ConfigTracker.INSTANCE.loadConfigs(type, dir);
        return Files.readString(dir.resolve(config.getFileName()));
    }

    @Test
    void missingFilesAreWrittenWithDefaultsAndComments() throws IOException {
        String server = load(ModConfig.Type.SERVER, dir);
        assertTrue(server.contains("[limits]") && server.contains("maxChunksPerPlayer = 100"), server);
        assertTrue(server.contains("#Valid values: break_blocks, place_blocks, interact_blocks"), server);
        assertTrue(server.contains("display = \"TITLE\""), server);
        assertEquals(new ClaimLimits(100, 10, true, 0, 32, ClaimLimits.PerPlayer.NONE), ClaimsConfig.limits());
        assertEquals(EnumSet.noneOf(Permission.class), ClaimsConfig.defaultPublicPermissions());
        assertTrue(load(ModConfig.Type.CLIENT, dir).contains("gridRadius = 10"));
    }

    /** Limits set in the file are checked in game below; here the other kinds of value. */
    @Test
    void valuesSetInTheFilesAreRead() throws Exception {
        Files.writeString(dir.resolve("dioaddons_claims-server.toml"), """
                [defaults]
                defaultPublicPermissions = ["interact_blocks"]
                [greetings]
                display = "CHAT"
                """);
        Files.writeString(dir.resolve("dioaddons_claims-client.toml"), "gridRadius = 4\n");
        String server = load(ModConfig.Type.SERVER, dir);
        load(ModConfig.Type.CLIENT, dir);
        assertEquals(EnumSet.of(Permission.INTERACT_BLOCKS), ClaimsConfig.defaultPublicPermissions());
        assertEquals(ClaimsConfig.GreetingDisplay.CHAT, ClaimsConfig.SERVER.greetingDisplay.get());
        assertEquals(4, ClaimsConfig.CLIENT.gridRadius.get());
        // Missing keys are filled in with their defaults, the values set are kept.
        assertTrue(server.contains("display = \"CHAT\"") && server.contains("maxChunksPerPlayer = 100"), server);
    }

    /** In game: one claim allowed, and releasing the middle of a row of three is not refused as a split. */
    @Test
    void serverFileLimitsApplyInGame() throws Exception {
        Path world = dir.resolve("world");
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/dioaddons_claims-server.toml"), """
                [limits]
                maxClaimsPerPlayer = 1
                requireContiguous = false
                """);
        String shown = new HostConsole(world).run("join alice", "alice /claim", "alice tp 24 64 8", "alice /claim",
                "alice tp 40 64 8", "alice /claim", "alice tp 24 64 8", "alice /unclaim", "alice tp 200 64 8",
                "alice /claim", "stop");
        assertTrue(shown.contains("[alice chat] Released chunk 1, 0.")
                && shown.contains("[alice chat] Claim limit reached."), shown);
    }
}
