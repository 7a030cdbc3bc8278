/*
 * Stand-in for NeoForge's IModInfo: a mod's id and version as its neoforge.mods.toml gives them.
 */
package net.neoforged.neoforgespi.language;

/** What the loader read about one mod. */
public interface IModInfo {
    String getModId();

    String getVersion();
}
