/*
 * Stand-in for Minecraft's Util: the millisecond clock and the background executor.
 */
package net.minecraft;

import java.util.concurrent.Executor;

/** Game-wide helpers. */
public final class Util {
    private Util() {}

    /** Milliseconds from a monotonic clock, as the game measures time. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    /**
     * Runs each task at once on the calling thread: the work is the same as on the game's worker
     * pool, and its results reach the client executor on a known tick.
     */
    public static Executor backgroundExecutor() {
        return Runnable::run;
    }
}
