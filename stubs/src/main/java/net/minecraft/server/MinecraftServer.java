/*
 * Stand-in for Minecraft's MinecraftServer: the running server with its three levels, players,
 * profile cache, commands and tick count. The example host drives it.
 */
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The game server. */
public class MinecraftServer {
    private final Path worldDir;
    private final PrintStream out;
    private final List<String> namespaces;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private final Map<String, Language> languages = new ConcurrentHashMap<>();
    private int tickCount;

    /**
     * @param namespaces the ids of the loaded mods, whose lang files a client with the mods reads
     */
    public MinecraftServer(Path worldDir, PrintStream out, List<String> namespaces) {
        this.worldDir = worldDir;
        this.out = out;
        this.namespaces = namespaces;
        this.profileCache = new GameProfileCache(worldDir.resolveSibling("usercache.json"));
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            this.levels.put(key, new ServerLevel(this, key));
        }
    }

    public Path worldDir() {
        return this.worldDir;
    }

    /** Where the host prints what players see. */
    public PrintStream out() {
        return this.out;
    }

    public ServerLevel overworld() {
        return this.levels.get(Level.OVERWORLD);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) {
        return this.levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return this.levels.values();
    }

    public PlayerList getPlayerList() {
        return this.playerList;
    }

    public GameProfileCache getProfileCache() {
        return this.profileCache;
    }

    public Commands getCommands() {
        return this.commands;
    }

    public int getTickCount() {
        return this.tickCount;
    }

    /** Advances the tick count by one server tick. */
    public void advanceTick() {
        this.tickCount++;
    }

    /** A client language with the loaded mods' translations; null gives a client without the mods. */
    public Language language(@Nullable String code) {
        if (code == null) return Language.EMPTY;
        return this.languages.computeIfAbsent(code, c -> Language.load(c, this.namespaces));
    }
}
