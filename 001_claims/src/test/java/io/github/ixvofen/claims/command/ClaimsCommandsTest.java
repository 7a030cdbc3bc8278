/*
 * Drives the chat commands through HostConsole on a new world for each test and compares the exact
 * lines each run printed, so the wording and order of the replies are what is checked. The setup
 * leaves Alice as an operator owning Home at spawn chunk (0, 0) with Bob trusted, and Carol joined
 * without the client mod. Replies to a player print as "[Name chat] ..."; host verbs such as tp
 * print plain lines. Each test's run starts from an empty buffer, so the setup's own output never
 * shows.
 */
package io.github.ixvofen.claims.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ixvofen.claims.HostConsole;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chat commands typed on the example host. Alice (operator) owns Home, the spawn chunk
 * (0, 0), where all three stand; Bob is its member; Carol, a stranger, has no client mod.
 */
class ClaimsCommandsTest {
    @TempDir
    Path dir;
    private HostConsole console;

    @BeforeEach
    void start() {
        console = new HostConsole(dir.resolve("world"));
        // Trust without a template gives Bob the member set that the info test expects: use
        // blocks, open containers, use items and use entities.
        run("join Alice op", "join Bob", "join Carol vanilla", "Alice /claim Home", "Alice /claims trust Bob");
    }

    @AfterEach
    void stop() {
        // Each test stops its own host so the next test can start one on its own folder.
        console.host().stop();
    }

    private String run(String... lines) {
        return console.run(lines);
    }

    @Test
    void claimUnclaimAndList() {
        // Trace: x 100 lies in chunk 6, so the new claim there brings Alice to 2 chunks, Home
        // included. The 40-character name is refused for length. Bob stands in Home, so his claim
        // and unclaim are refused. Releasing chunk 6 leaves Alice one claim, and Home's centre is
        // block 8, 8. Bob, a member only, owns nothing.
        assertEquals("""
                Alice is at 100 64 0 in minecraft:overworld
                [Alice chat] Invalid name (1-32 characters).
                [Alice chat] Chunk 6, 0 added to Claim 1 (2/100 chunks).
                [Bob chat] Already claimed by another player.
                [Bob chat] You can't manage this claim.
                [Alice chat] Released chunk 6, 0.
                [Alice chat] Claims: 1/10, chunks: 1/100
                [Alice chat] Home (owner Alice) in minecraft:overworld: 1 chunks near x 8, z 8
                [Bob chat] Claims: 0/10, chunks: 0/100
                """, run("Alice tp 100 64 0", "Alice /claim " + "x".repeat(40), "Alice /claim",
                "Bob /claim", "Bob /unclaim", "Alice /unclaim", "Alice /claims list", "Bob /claims list"));
    }

    @Test
    void helpShowsAdminLinesOnlyToAdmins() {
        String alice = run("Alice /claims");
        // An operator's help starts with the claim line and ends with the admin limits line.
        assertTrue(alice.startsWith("[Alice chat] /claim [name] - claim the chunk you stand in\n"), alice);
        assertTrue(alice.endsWith("[Alice chat] /claims admin limits <player> [reset|<chunks|claims|members> "
                + "<value|default>] - show or set limits\n"), alice);
        String bob = run("Bob /claims help");
        // Bob, not an operator, gets 14 lines with no admin entry.
        assertEquals(14, bob.lines().count(), bob);
        assertFalse(bob.contains("admin"), bob);
    }

    @Test
    void infoRenameAndDeleteByOwnerMemberAndStranger() {
        // The rename's padding is trimmed to "Farm". Only the owner also sees the Everyone and
        // member lines. After the delete, info reports unclaimed land and rename finds no claim.
        assertEquals("""
                [Alice chat] Claim renamed to Farm.
                [Alice chat] Claim Farm (owner Alice, 1 chunks)
                [Alice chat] You may: Break blocks, Place blocks, Use blocks, Open containers, Use items, Use entities, Hurt animals, Trample crops
                [Alice chat] Claim flags: none
                [Alice chat] Everyone: none
                [Alice chat] Member Bob: Use blocks, Open containers, Use items, Use entities
                [Bob chat] Claim Farm (owner Alice, 1 chunks)
                [Bob chat] You may: Use blocks, Open containers, Use items, Use entities
                [Bob chat] Claim flags: none
                [Carol chat] Claim Farm (owner Alice, 1 chunks)
                [Carol chat] You may: none
                [Carol chat] Claim flags: none
                [Bob chat] You can't manage this claim.
                [Bob chat] You can't manage this claim.
                [Alice chat] Claim Farm deleted.
                [Alice chat] This land is unclaimed.
                [Alice chat] You are not standing in a claim.
                """, run("Alice /claims rename  Farm ", "Alice /claims info", "Bob /claims info", "Carol /claims info",
                "Bob /claims rename X", "Bob /claims delete", "Alice /claims delete", "Alice /claims info",
                "Alice /claims rename X"));
    }

    /** Carol, offline, is found through the server's profile cache; Dave never played. */
    @Test
    void trustUntrustAndPermissions() {
        // With Carol offline, trust must find her by name without her being online. Dave has never
        // joined, so his name does not resolve.
        run("leave Carol");
        // Untrusting Carol twice fails the second time. pvp applies to everyone but is refused for
        // a member as a claim flag. Bob's visitor template, applied after the open_containers
        // denial, leaves only Use blocks.
        assertEquals("""
                [Alice chat] Carol is now a member of Home (Trusted).
                [Alice chat] Unknown template: boss (visitor, member, trusted)
                [Alice chat] That player does not exist
                [Alice chat] Carol removed from Home.
                [Alice chat] That player is not a member of this claim.
                [Alice chat] Allowed "PvP" for everyone in Home.
                [Alice chat] Unknown permission: flying
                [Alice chat] That is a claim flag; it can't be set per member.
                [Alice chat] That player is not a member of this claim.
                [Alice chat] Denied "Open containers" for Bob.
                [Alice chat] Bob is now a member of Home (Visitor).
                [Bob chat] Claim Home (owner Alice, 1 chunks)
                [Bob chat] You may: Use blocks
                [Bob chat] Claim flags: PvP
                """, run("Alice /claims trust Carol trusted", "Alice /claims trust Bob boss",
                "Alice /claims trust Dave", "Alice /claims untrust Carol", "Alice /claims untrust Carol",
                "Alice /claims permission public pvp true", "Alice /claims permission public flying true",
                "Alice /claims permission member Bob pvp true", "Alice /claims permission member Carol use_items true",
                "Alice /claims permission member Bob open_containers false",
                "Alice /claims permission template Bob visitor", "Bob /claims info"));
    }

    @Test
    void settingsAndMenu() {
        run("Alice /claims settings welcome title Hi there", "Alice /claims settings farewell text Bye",
                "Alice /claims settings alarm members true");
        // The farewell has no title set, so it shows the claim name, Home.
        assertEquals("""
                [Alice chat] Settings of Home:
                [Alice chat] Welcome: Hi there - none
                [Alice chat] Farewell: Home - Bye
                [Alice chat] Visitor alarm: owner off, members on
                """, run("Alice /claims settings"));
        // Clearing the welcome also puts the claim name back as its title. Bob is refused as a
        // member, and Carol is refused the map because she lacks the client mod.
        assertEquals("""
                [Alice chat] Settings of Home saved.
                [Alice chat] Settings of Home:
                [Alice chat] Welcome: Home - none
                [Alice chat] Farewell: Home - Bye
                [Alice chat] Visitor alarm: owner off, members on
                [Bob chat] You can't manage this claim.
                [Carol chat] The claims map needs the mod on your client too.
                """, run("Alice /claims settings welcome clear", "Bob /claims settings alarm owner true",
                "Carol /claims menu"));
    }

    @Test
    void adminCommands() {
        // Block 500 lies in chunk 31, whose centre is 504. After the transfer, admin unclaim
        // releases the claim's only chunk. A second unclaim then finds the land free, and delete
        // finds no claim there.
        assertEquals("""
                [Alice chat] Admin mode on (protections bypassed).
                [Alice chat] Admin mode off.
                Bob is at 500 64 500 in minecraft:overworld
                [Bob chat] Chunk 31, 31 added to Claim 1 (1/100 chunks).
                [Alice chat] All claims (2):
                [Alice chat] Home (owner Alice) in minecraft:overworld: 1 chunks near x 8, z 8
                [Alice chat] Claim 1 (owner Bob) in minecraft:overworld: 1 chunks near x 504, z 504
                [Alice chat] Claims: 1/10, chunks: 1/100
                [Alice chat] Claim 1 (owner Bob) in minecraft:overworld: 1 chunks near x 504, z 504
                Alice is at 500 64 500 in minecraft:overworld
                [Alice chat] Claim Claim 1 now belongs to Carol.
                [Alice chat] Released chunk 31, 31.
                [Alice chat] That land is not claimed.
                [Alice chat] You are not standing in a claim.
                """, run("Alice /claims admin bypass", "Alice /claims admin bypass", "Bob tp 500 64 500", "Bob /claim",
                "Alice /claims admin list", "Alice /claims admin list Bob", "Alice tp 500 64 500",
                "Alice /claims admin transfer Carol", "Alice /claims admin unclaim", "Alice /claims admin unclaim",
                "Alice /claims admin delete"));
    }

    @Test
    void adminLimits() {
        String server = "claims 10 (server default), members per claim 32 (server default)";
        // Setting claims to default leaves that line as it was. The unknown limit name is refused
        // with the valid names. Reset puts chunks back to the server's 100.
        assertEquals("[Alice chat] Limits of Bob: chunks 5 (own limit), " + server + "\n"
                + "[Alice chat] Limits of Bob: chunks 5 (own limit), " + server + "\n"
                + "[Alice chat] Unknown limit: flags (chunks, claims, members)\n"
                + "[Alice chat] Limits of Bob: chunks 100 (server default), " + server + "\n",
                run("Alice /claims admin limits Bob chunks 5", "Alice /claims admin limits Bob claims default",
                        "Alice /claims admin limits Bob flags 3", "Alice /claims admin limits Bob reset"));
    }

    @Test
    void tabCompletion() {
        // One line per tab request, with its suggestions joined by commas. For a member, pvp is
        // missing because it is a claim flag. Bob, not an operator, gets an empty line for "a".
        assertEquals("""
                open_containers
                place_blocks, pvp
                place_blocks
                trusted
                chunks, claims
                admin

                """, run("Alice tab /claims permission public op", "Alice tab /claims permission public p",
                "Alice tab /claims permission member Bob p", "Alice tab /claims trust Bob t",
                "Alice tab /claims admin limits Bob c", "Alice tab /claims a", "Bob tab /claims a"));
    }
}
