/*
 * Tests claim greetings, farewells and visitor alarms. Each test starts a HostConsole world, gives
 * Alice two named claims with their own greeting texts, walks Bob across their borders, and
 * compares the lines players saw. Each test calls start itself. start first writes the given
 * server config, so the host finds it when it is built, and stop ends the host afterwards. Console
 * output is cut down to the lines that begin with "[", which name a player and the channel the
 * player saw.
 */
package io.github.ixvofen.claims.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.github.ixvofen.claims.HostConsole;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Greetings and visitor alarms as players cross claim borders on the example host. Alice
 * owns Farm, the spawn chunk (0, 0), and Barn, chunk (1, 0); Bob walks in from (100, 100).
 */
class ClaimGreetingsTest {
    /**
     * A new directory per test, so each host begins without claims or config.
     */
    @TempDir
    Path dir;
    private HostConsole console;

    @AfterEach
    void stop() {
        console.host().stop();
    }

    /** Starts a host, with a server config text when given, and sets up Farm and Barn. */
    private void start(String serverConfig) throws IOException {
        // With null, no config file is written and the host runs with its defaults.
        if (serverConfig != null) {
            Files.createDirectories(dir.resolve("world/serverconfig"));
            Files.writeString(dir.resolve("world/serverconfig/dioaddons_claims-server.toml"), serverConfig);
        }
        console = new HostConsole(dir.resolve("world"));
        // Farm's texts use & colour codes and the {player}, {claim} and {owner} placeholders,
        // which come out filled in and without the codes. Barn gets only a welcome text, so its
        // title shows the claim's name. Alice ends at 100 100, and the ten ticks let her crossing
        // settle before a test begins.
        run("join Alice", "join Bob", "join Carl", "Bob tp 100 65 100", "Carl tp 100 65 100", "Alice /claim Farm",
                "Alice /claims trust Carl",
                "Alice /claims settings welcome title &6Hi {player}",
                "Alice /claims settings welcome text &aWelcome to {claim} of {owner}",
                "Alice /claims settings farewell text &cBye from {claim}",
                "Alice tp 56 65 8", "Alice /claim Barn", "Alice /claims settings welcome text In {claim}",
                "Alice tp 100 65 100", "tick 10");
    }

    /** Runs console lines and gives the lines players saw. */
    private String run(String... lines) {
        // Each kept line gets a trailing newline; with no such lines, the result is "".
        return console.run(lines).lines().filter(l -> l.startsWith("[")).reduce("", (a, b) -> a + b + "\n");
    }

    @Test
    void welcomeFarewellAndCrossingBetweenClaims() throws IOException {
        start(null);
        // Leaving a claim shows its farewell as a subtitle and its name as a title. A move
        // straight from Farm into Barn shows Farm's farewell, then Barn's greeting.
        assertEquals("""
                [Bob subtitle] Welcome to Farm of Alice
                [Bob title] Hi Bob
                [Bob subtitle] Bye from Farm
                [Bob title] Farm
                [Bob subtitle] In Barn
                [Bob title] Barn
                [Bob subtitle] Welcome to Farm of Alice
                [Bob title] Hi Bob
                [Bob subtitle] Bye from Farm
                [Bob title] Farm
                """, run("Bob tp 8 65 8", "tick 10", "Bob tp 56 65 8", "tick 10", "Bob tp 8 65 8", "tick 10",
                "Bob tp 100 65 100", "tick 10"));
    }

    /** The alarm reaches the owner and members with a bell, once within the cooldown; they raise none themselves. */
    @Test
    void visitorAlarmWithCooldown() throws IOException {
        start(null);
        // Alice and the trusted Carl enter Farm here, and the check below confirms that owner and
        // member raise no alarm.
        String own = run("Alice tp 8 65 8", "Alice /claims settings alarm owner true",
                "Alice /claims settings alarm members true", "Carl tp 8 65 8", "tick 10");
        assertFalse(own.contains("entered"), own);
        assertEquals("""
                [Bob subtitle] Welcome to Farm of Alice
                [Bob title] Hi Bob
                [Alice chat] Visitor alarm: Bob entered Farm.
                [Alice sound] minecraft:block.note_block.bell
                [Carl chat] Visitor alarm: Bob entered Farm.
                [Carl sound] minecraft:block.note_block.bell
                """, run("Bob tp 8 65 8", "tick 10"));
        // Bob's second entry comes within the alarm's cooldown, so neither Alice nor Carl is told
        // again.
        String again = run("Bob tp 100 65 100", "tick 10", "Bob tp 8 65 8", "tick 10");
        assertFalse(again.contains("entered"), again);
    }

    @Test
    void displayAsConfigured() throws IOException {
        // CHAT joins title and text with " · ", ACTION_BAR with a space, and enabled = false shows
        // nothing. Each restart first stops the previous host.
        start("[greetings]\ndisplay = \"CHAT\"\n");
        assertEquals("[Bob chat] Hi Bob · Welcome to Farm of Alice\n", run("Bob tp 8 65 8", "tick 10"));
        console.host().stop();
        start("[greetings]\ndisplay = \"ACTION_BAR\"\n");
        assertEquals("[Bob actionbar] Hi Bob Welcome to Farm of Alice\n", run("Bob tp 8 65 8", "tick 10"));
        console.host().stop();
        start("[greetings]\nenabled = false\n");
        assertEquals("", run("Bob tp 8 65 8", "tick 10"));
    }
}
