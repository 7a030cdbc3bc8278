/*
 * Registers the render core with NeoForge under MOD_ID; the class itself has no behavior.
 */
package io.github.ixvofen.render;

import net.neoforged.fml.common.Mod;

/**
 * The Render Core's marker mod.
 */
@Mod(RenderCoreMod.MOD_ID)
public final class RenderCoreMod {
    public static final String MOD_ID = "dioaddons_render_core";
}
