/*
 * Stand-in for Minecraft's RandomSource: a seeded random number source.
 */
package net.minecraft.util;

import java.util.Random;

/** Random numbers; the same seed gives the same sequence. */
public interface RandomSource {
    static RandomSource create(long seed) {
        return new Random(seed)::nextInt;
    }

    /** A number from 0 up to, not including, bound. */
    int nextInt(int bound);
}
