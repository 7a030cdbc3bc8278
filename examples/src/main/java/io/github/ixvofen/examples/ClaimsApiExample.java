/*
 * The claims API from a calling mod's side: it starts the example host in-process, lets a player
 * claim, trust, rename and delete through chat commands, and prints what ClaimsApiProvider answers
 * and which changes a listener receives, until the listener is removed and the server stops.
 */
package io.github.ixvofen.examples;

import io.github.ixvofen.claimsapi.ChunkCoord;
import io.github.ixvofen.claimsapi.ClaimChangeListener;
import io.github.ixvofen.claimsapi.ClaimInfo;
import io.github.ixvofen.claimsapi.ClaimsApi;
import io.github.ixvofen.claimsapi.ClaimsApiProvider;
import io.github.ixvofen.host.ExampleHost;

import java.nio.file.Path;
import java.util.Collection;
import java.util.stream.Collectors;

/** Run with a world folder as argument (default run/api-world). */
public final class ClaimsApiExample {
    private ClaimsApiExample() {}

    public static void main(String[] args) {
        ExampleHost host = new ExampleHost(Path.of(args.length > 0 ? args[0] : "run/api-world"), System.out);
        host.run("join Alice");
        host.run("join Bob");

        // A calling mod takes the API only while a server runs.
        ClaimsApi api = ClaimsApiProvider.get().orElseThrow();
        // A failing listener is logged by the service and does not keep the next one from its change.
        ClaimChangeListener failing = change -> {
            throw new IllegalStateException("this listener always fails");
        };
        ClaimChangeListener printing = change -> System.out.println("API change: " + change.type() + " " + describe(change.claim()));
        api.addListener(failing);
        api.addListener(printing);

        host.run("Alice tp 8 65 8");
        host.run("Alice /claim Farm");
        host.run("Alice tp 24 65 8");
        host.run("Alice /claim");
        host.run("Alice /claims trust Bob");

        System.out.println("API claimAt(overworld, chunk 1 0): " + api.claimAt("minecraft:overworld", 1, 0).map(ClaimsApiExample::describe).orElse("none"));
        System.out.println("API claimAt(overworld, chunk 5 5): " + api.claimAt("minecraft:overworld", 5, 5).map(ClaimsApiExample::describe).orElse("none"));
        System.out.println("API claimsIn(overworld): " + describe(api.claimsIn("minecraft:overworld")));
        System.out.println("API claimsIn(the_nether): " + describe(api.claimsIn("minecraft:the_nether")));
        System.out.println("API allClaims(): " + describe(api.allClaims()));

        host.run("Alice /claims rename Orchard");
        host.run("Alice /claims delete");

        api.removeListener(printing);
        api.removeListener(failing);
        // No listener is left, so this claim is not printed as a change.
        host.run("Alice /claim");
        host.run("stop");
        System.out.println("API after stop: " + (ClaimsApiProvider.get().isPresent() ? "still registered" : "empty"));
    }

    private static String describe(ClaimInfo c) {
        String chunks = c.chunks().stream().sorted().map(ChunkCoord::fromLong)
                .map(k -> "[" + k.x() + ", " + k.z() + "]").collect(Collectors.joining(" "));
        return "'" + c.name() + "' of " + c.ownerName() + " in " + c.dimension() + ", chunks " + chunks;
    }

    private static String describe(Collection<ClaimInfo> claims) {
        return claims.isEmpty() ? "none" : claims.stream().map(ClaimsApiExample::describe).collect(Collectors.joining("; "));
    }
}
