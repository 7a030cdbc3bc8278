/*
 * Stand-in for NeoForge's Dist: which side of the game this process is.
 */
package net.neoforged.api.distmarker;

/** The physical side. */
public enum Dist {
    CLIENT;

    public boolean isClient() {
        return this == CLIENT;
    }
}
