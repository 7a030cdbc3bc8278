/*
 * Starts the example host on a world folder for a test, runs console lines on it as its console
 * would, and keeps what the host prints in memory so the test can check it.
 */
package io.github.ixvofen.claims;

import io.github.ixvofen.host.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * The test harness that drives the example host {@link ExampleHost} and captures what it prints.
 */
public final class HostConsole {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ExampleHost host;

    /** Starts the host on the world folder. */
    public HostConsole(Path world) {
        this.host = new ExampleHost(world, new PrintStream(this.out, true, StandardCharsets.UTF_8));
    }

    /** Runs console lines and gives what they printed. */
    public String run(String... lines) {
        this.out.reset();
        for (String line : lines) this.host.run(line);
        return printed();
    }

    /** What the host printed since the last run began, including what came after that run, such as its stop. */
    public String printed() {
        return this.out.toString(StandardCharsets.UTF_8);
    }

    /** The host itself, for its server and to stop it. */
    public ExampleHost host() {
        return this.host;
    }
}
