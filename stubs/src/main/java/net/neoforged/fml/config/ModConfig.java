/*
 * Stand-in for FML's ModConfig: one config spec of a mod, of one type, bound to its file name.
 */
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

/** A mod's registered config: its type, its spec and the file it is loaded from. */
public class ModConfig {

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /** {@code <modId>-<type>.toml}, as NeoForge names a config file by default. */
    public String getFileName() {
        return fileName;
    }

    /** When a config is loaded: SERVER with each world (from its serverconfig folder), CLIENT at client start. */
    public enum Type {
        SERVER, CLIENT
    }
}
