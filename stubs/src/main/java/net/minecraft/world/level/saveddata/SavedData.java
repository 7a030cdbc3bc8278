/*
 * Stand-in for Minecraft's SavedData: data a mod keeps in the world save, written by
 * DimensionDataStorage when dirty.
 */
package net.minecraft.world.level.saveddata;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import java.util.function.BiFunction;
import java.util.function.Supplier;

/** World data saved to {@code data/<name>.dat} once marked dirty. */
public abstract class SavedData {

    private boolean dirty;

    /** Writes this data into {@code tag} and returns it. */
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** How to make the data: empty when there is no file, or from the file's tag. */
    public record Factory<T extends SavedData>(Supplier<T> constructor,
                                               BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {}
}
