/*
 * Stand-in for NeoForge's ModContainer: the loader's handle on one constructed mod, which keeps the
 * configs the mod registers.
 */
package net.neoforged.fml;

import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

/** One loaded mod. */
public class ModContainer {
    private final IModInfo info;

    public ModContainer(String modId, String version) {
        this.info = new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public String getVersion() {
                return version;
            }
        };
    }

    public IModInfo getModInfo() {
        return this.info;
    }

    public String getModId() {
        return this.info.getModId();
    }

    /** Hands the spec to the config tracker, which loads it with the server or the client. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, getModId()));
    }
}
