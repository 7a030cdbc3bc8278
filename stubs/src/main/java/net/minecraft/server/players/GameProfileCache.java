/*
 * Stand-in for Minecraft's GameProfileCache: the profiles of every player the server has seen, so
 * that an offline player can be found by name; kept in usercache.json beside the world across
 * restarts, as the game's.
 */
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Known profiles by name (case-insensitive, as the game's), saved by id. */
public class GameProfileCache {
    private final Map<String, GameProfile> byName = new ConcurrentHashMap<>();
    private final Map<UUID, GameProfile> byId = new ConcurrentHashMap<>();
    private final Path file;

    /** Reads the profiles saved in the file, if it exists. */
    public GameProfileCache(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) {
                Map<String, String> saved = new Gson().fromJson(Files.readString(file), new TypeToken<Map<String, String>>() {}.getType());
                saved.forEach((id, name) -> add(new GameProfile(UUID.fromString(id), name)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes every known profile as id to name. */
    public void save() {
        Map<String, String> saved = new TreeMap<>();
        this.byId.forEach((id, p) -> saved.put(id.toString(), p.getName()));
        try {
            Files.writeString(this.file, new Gson().toJson(saved));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void add(GameProfile profile) {
        this.byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
        this.byId.put(profile.getId(), profile);
    }

    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(this.byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
