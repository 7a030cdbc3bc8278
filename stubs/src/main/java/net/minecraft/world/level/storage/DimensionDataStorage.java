/*
 * Stand-in for Minecraft's DimensionDataStorage: loads each SavedData from its file on first use and
 * saves the dirty ones.
 */
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/** A level's saved data, kept as {@code <dataDir>/<name>.dat}. */
public class DimensionDataStorage {

    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataDir;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataDir, HolderLookup.Provider registries) {
        this.dataDir = dataDir;
        this.registries = registries;
    }

    /**
     * The data under {@code name}: read from its file the first time, or made empty when there is none.
     * An exception from the deserializer propagates, so a file that cannot be loaded stops the caller.
     */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dataDir.resolve(name + ".dat");
            try {
                data = Files.exists(file) ? factory.deserializer().apply(NbtIo.readCompressed(file), registries)
                        : factory.constructor().get();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes each dirty data to its file. */
    public void save() {
        try {
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                if (!e.getValue().isDirty()) continue;
                Files.createDirectories(dataDir);
                NbtIo.writeCompressed(e.getValue().save(new CompoundTag(), registries),
                        dataDir.resolve(e.getKey() + ".dat"));
                e.getValue().setDirty(false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
