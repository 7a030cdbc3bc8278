/*
 * Tests the claims API that other mods read. Building an ExampleHost starts the server and the
 * mods, and from then ClaimsApiProvider returns the API. Two listeners are added before any claim
 * exists, so the recording one sees every change from the first claim on. Queries are checked
 * across the overworld and the nether, then a rename, a delete and a listener's removal; after the
 * host stops, the provider is empty again.
 */
package io.github.ixvofen.claims.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ixvofen.claimsapi.ChunkCoord;
import io.github.ixvofen.claimsapi.ClaimChangeListener;
import io.github.ixvofen.claimsapi.ClaimInfo;
import io.github.ixvofen.claimsapi.ClaimsApi;
import io.github.ixvofen.claimsapi.ClaimsApiProvider;
import io.github.ixvofen.host.ExampleHost;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The host starts the mods, whose service publishes the claims API while the
 * server runs, and other mods read claims and follow their changes through it.
 */
class ClaimsApiTest {
    @TempDir
    Path dir;

    @Test
    void apiAnswersAndReportsWhatThePlayerDid() {
        ExampleHost host = new ExampleHost(dir.resolve("world"), new PrintStream(OutputStream.nullOutputStream()));
        // orElseThrow fails the test if the API is not published once the host is running.
        ClaimsApi api = ClaimsApiProvider.get().orElseThrow();
        List<String> changes = new ArrayList<>();
        // A listener that throws must not keep the next one from its change.
        api.addListener(change -> {
            throw new IllegalStateException("failing listener");
        });
        // Records each change as its type, the claim's name and its chunk count.
        ClaimChangeListener listener = change -> changes.add(change.type() + " " + change.claim().name()
                + " " + change.claim().chunks().size());
        api.addListener(listener);
        // x -8, z 40 is chunk (-1, 2) and x 8, z 40 is chunk (0, 2). The unnamed claim next to
        // Farm joins Farm and shows up as "UPDATED Farm 2"; the nether claim is a separate claim,
        // Cave.
        for (String line : new String[] {"join Alice", "Alice tp -8 65 40", "Alice /claim Farm", "Alice tp 8 65 40",
                "Alice /claim", "Alice tp -8 65 40 minecraft:the_nether", "Alice /claim Cave"}) {
            host.run(line);
        }

        ClaimInfo farm = api.claimAt("minecraft:overworld", -1, 2).orElseThrow();
        assertEquals("Farm", farm.name());
        assertEquals("Alice", farm.ownerName());
        assertEquals(Set.of(ChunkCoord.pack(-1, 2), ChunkCoord.pack(0, 2)), farm.chunks());
        // Chunk (1, 2) was never claimed.
        assertTrue(api.claimAt("minecraft:overworld", 1, 2).isEmpty());
        assertEquals(List.of("Cave"), api.claimsIn("minecraft:the_nether").stream().map(ClaimInfo::name).toList());
        // The count takes in both dimensions: Farm and Cave.
        assertEquals(2, api.allClaims().size());

        // Alice still stands in the nether on Cave, so the rename and the delete both act on Cave,
        // giving "UPDATED Den 1" and "REMOVED Den 1".
        host.run("Alice /claims rename Den");
        host.run("Alice /claims delete");
        api.removeListener(listener);
        // The listener is removed first, so this claim adds nothing to the list.
        host.run("Alice /claim");
        assertEquals(List.of("CREATED Farm 1", "UPDATED Farm 2", "CREATED Cave 1", "UPDATED Den 1", "REMOVED Den 1"), changes);

        host.run("stop");
        // Once the server stops, the API is no longer published.
        assertFalse(ClaimsApiProvider.get().isPresent());
    }
}
