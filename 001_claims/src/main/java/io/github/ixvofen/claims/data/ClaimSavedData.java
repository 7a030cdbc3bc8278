/*
 * Holds one ClaimStore per world save and bridges it to NBT through ClaimCodecs. FACTORY builds an
 * empty instance for new data or calls load for existing data, and the game calls save once the
 * data is dirty. The constructor registers a store listener, so every store change marks this
 * object dirty.
 */
package io.github.ixvofen.claims.data;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Dynamic;

import io.github.ixvofen.claims.core.ClaimStore;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;

/**
 * Persists the claim store in the world's saved data. The {@link ClaimStore} is the single source of truth; this class maps
 * it to and from NBT, marking the data dirty on every change.
 */
public final class ClaimSavedData extends SavedData {

    public static final String NAME = "dioaddons_claims";

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final SavedData.Factory<ClaimSavedData> FACTORY =
            new SavedData.Factory<>(ClaimSavedData::new, ClaimSavedData::load);

    private final ClaimStore store = new ClaimStore();

    public ClaimSavedData() {
        store.addListener((type, claim) -> setDirty());
    }

    public ClaimStore store() {
        return store;
    }

    private static ClaimSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ClaimSavedData data = new ClaimSavedData();
        // Decode errors are logged and any partial result is kept, so a damaged file still yields
        // a usable but possibly incomplete store; a too-new format throws from migrate and is not
        // caught here.
        ClaimCodecs.decode(new Dynamic<>(NbtOps.INSTANCE, tag), data.store)
                .resultOrPartial(err -> LOGGER.error("Problem reading claims data: {}", err));
        LOGGER.info("Loaded {} claims", data.store.all().size());
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // If encoding fails with no partial result, encoded is null, the instanceof test fails and
        // the tag comes back unchanged.
        Tag encoded = ClaimCodecs.encode(store, NbtOps.INSTANCE)
                .resultOrPartial(err -> LOGGER.error("Problem saving claims data: {}", err))
                .orElse(null);
        if (encoded instanceof CompoundTag compound) {
            // The encoded top-level keys (format_version, claims, player_limits) are copied into
            // the tag the caller supplied.
            for (String key : compound.getAllKeys()) {
                tag.put(key, compound.get(key));
            }
        }
        return tag;
    }
}
