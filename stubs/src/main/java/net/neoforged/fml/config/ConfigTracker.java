/*
 * Stand-in for FML's ConfigTracker: keeps the registered configs and loads those of one type from a
 * folder, writing a file with its defaults and comments when it is missing or had to be corrected.
 */
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** The registry of every mod's configs; the host asks it to load them at server and client start. */
public class ConfigTracker {

    public static final ConfigTracker INSTANCE = new ConfigTracker();

    // Keyed by file name: a second registration of the same file (a new host in the same JVM) replaces
    // the first instead of loading the file twice.
    private final Map<String, ModConfig> configs = new LinkedHashMap<>();

    public void trackConfig(ModConfig config) {
        configs.put(config.getFileName(), config);
    }

    /** Loads every tracked config of this type from dir, creating dir and the files as needed. */
    public void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig c : configs.values()) {
            if (c.getType() != type) continue;
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Insertion order keeps the keys in the order the spec defined them (or the file had them).
            try (CommentedFileConfig file = CommentedFileConfig.builder(dir.resolve(c.getFileName()), TomlFormat.instance())
                    .sync().preserveInsertionOrder().build()) {
                file.load();
                if (c.getSpec().acceptConfig(file)) file.save();
            }
        }
    }
}
