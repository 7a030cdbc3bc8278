/*
 * Stand-in for NeoForge's FMLEnvironment: the host runs a local client, so this is the client side.
 */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Facts about the running game. */
public final class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
