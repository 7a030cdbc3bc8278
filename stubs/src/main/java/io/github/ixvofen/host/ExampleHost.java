/*
 * The example host: plays the game's part for the mods on the class path, as NeoForge and Minecraft
 * would. It finds the @Mod classes, constructs them with their mod bus and container, posts the
 * loading and server events, holds the stand-in server and one local client, and runs console lines
 * (from standard input, or in-process through run(String)). It is no part of the mods.
 */
package io.github.ixvofen.host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.slf4j.Logger;

/** Loads the mods on the class path and runs a stand-in game for them. */
public final class ExampleHost {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String USAGE = "usage: join <name> [op] [vanilla] [lang <code>] | leave <name> | "
            + "<name> /<command> | <name> tab /<partial> | <name> tp <x> <y> <z> [<dimension>] | "
            + "<name> hold <item> | <name> break|use <x> <y> <z> | <name> place <x> <y> <z> <block> | "
            + "<name> press <key> | click <x> <y> [right] | drag <x1> <y1> <x2> <y2> | scroll <x> <y> <up|down> | "
            + "type <text> | close | shot <file.png> | tick [<n>] | stop";
    private static final List<String> CLIENT_VERBS = List.of("press", "click", "drag", "scroll", "type", "close", "shot");

    private final PrintStream out;
    private final Path gameDir;
    private final MinecraftServer server;
    private boolean stopped;

    /**
     * Loads the mods and starts the server on a world folder (created when missing); the game
     * folder, with the client's config/, is the world folder's parent. A listener that fails while
     * the server starts stops the start, as the game's would.
     */
    public ExampleHost(Path worldDir, PrintStream out) {
        this.out = out;
        worldDir = worldDir.toAbsolutePath();
        this.gameDir = worldDir.getParent();
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        List<IEventBus> modBuses = new ArrayList<>();
        List<String> modIds = new ArrayList<>();
        for (ModFile mod : findMods()) {
            IEventBus modBus = BusBuilder.builder().build();
            modBuses.add(modBus);
            modIds.add(mod.modId);
            // As NeoForge's loader does, every mod is named with its version, also one whose
            // class logs nothing itself.
            LOGGER.info("Loading mod {} {}", mod.modId, mod.version);
            construct(mod, modBus);
        }
        // Mod-bus loading events, in NeoForge's order; the host runs a client, so key mappings too.
        for (IEventBus bus : modBuses) bus.post(new RegisterPayloadHandlersEvent());
        for (IEventBus bus : modBuses) bus.post(new RegisterKeyMappingsEvent());

        this.server = new MinecraftServer(worldDir, out, modIds);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(this.server.getCommands().getDispatcher()));
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, worldDir.resolve("serverconfig"));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this.server));
        out.println("Server started on " + worldDir);
    }

    public MinecraftServer server() {
        return this.server;
    }

    public boolean stopped() {
        return this.stopped;
    }

    /** Runs one console line; an unknown verb prints the usage line and does nothing else. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        if (w.length == 0 || w[0].isEmpty()) return;
        try {
            switch (w[0]) {
                case "join" -> join(w);
                case "leave" -> leave(w);
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "stop" -> stop();
                default -> playerVerb(line.stripLeading(), w);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            this.out.println(USAGE);
        }
    }

    private void join(String[] w) {
        String name = w[1];
        List<String> opts = Arrays.asList(w).subList(2, w.length);
        if (this.server.getPlayerList().getPlayerByName(name) != null) {
            this.out.println(name + " is already online");
            return;
        }
        boolean vanilla = opts.contains("vanilla");
        int lang = opts.indexOf("lang");
        String language = lang >= 0 ? opts.get(lang + 1) : "en_us";
        // Offline mode: a name keeps its UUID across restarts.
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server.getProfileCache().add(profile);
        ServerLevel level = this.server.overworld();
        ServerPlayer player = new ServerPlayer(this.server, level, profile, opts.contains("op") ? 4 : 0, !vanilla, language);
        BlockPos spawn = level.getSharedSpawnPos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        this.server.getPlayerList().add(player);
        this.out.println(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // The first player with the client mod is the one at the local client.
        if (!vanilla && Minecraft.getInstance() == null) {
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, this.gameDir.resolve("config"));
            Minecraft.start(player);
        }
    }

    private void leave(String[] w) {
        ServerPlayer player = player(w[1]);
        if (player == null) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        this.server.getPlayerList().remove(player);
        this.out.println(player.getGameProfile().getName() + " left the game");
    }

    /** One server tick and then one client tick, each handling first what the other side sent. */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            NetworkRegistry.deliverToServer(this.server);
            this.server.advanceTick();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this.server));
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) {
                NetworkRegistry.deliverToClient();
                mc.tick();
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            }
        }
        this.out.println("Ran " + n + " tick" + (n == 1 ? "" : "s") + " (server tick " + this.server.getTickCount() + ")");
    }

    /** Saves the world and posts ServerStoppedEvent; the host takes no more lines after it. */
    public void stop() {
        if (this.stopped) return;
        for (ServerPlayer p : List.copyOf(this.server.getPlayerList().getPlayers())) leave(new String[] {"leave", p.getGameProfile().getName()});
        for (ServerLevel level : this.server.getAllLevels()) level.getDataStorage().save();
        this.server.getProfileCache().save();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this.server));
        Minecraft.stop();
        this.stopped = true;
        this.out.println("Server stopped");
    }

    private void playerVerb(String line, String[] w) {
        ServerPlayer player = w.length > 1 ? player(w[0]) : null;
        if (player == null) {
            this.out.println(w.length > 1 && (w[1].startsWith("/") || isVerb(w[1])) ? w[0] + " is not online" : USAGE);
            return;
        }
        // Trailing spaces are kept: "tab /claims " completes the next word.
        String rest = line.substring(w[0].length()).stripLeading();
        if (rest.startsWith("/")) {
            this.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), rest.strip());
            return;
        }
        String verb = w[1];
        List<String> args = Arrays.asList(w).subList(2, w.length);
        switch (verb) {
            case "tab" -> this.out.println(String.join(", ", completions(player, rest.substring(3).stripLeading())));
            case "tp" -> {
                ServerLevel level = args.size() > 3
                        ? this.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.tryParse(args.get(3))))
                        : player.serverLevel();
                if (level == null) {
                    this.out.println("No such dimension: " + args.get(3));
                    return;
                }
                player.teleportTo(level, Double.parseDouble(args.get(0)), Double.parseDouble(args.get(1)),
                        Double.parseDouble(args.get(2)), player.getYRot(), player.getXRot());
                this.out.println(w[0] + " is at " + args.get(0) + " " + args.get(1) + " " + args.get(2) + " in " + level.dimension().location());
            }
            case "hold" -> this.out.println(player.gameMode.hold(args.get(0)));
            case "break" -> this.out.println(player.gameMode.breakBlock(pos(args)));
            case "place" -> this.out.println(player.gameMode.place(pos(args), args.get(3)));
            case "use" -> this.out.println(player.gameMode.useItemOn(pos(args)));
            default -> {
                if (!CLIENT_VERBS.contains(verb)) {
                    this.out.println(USAGE);
                } else if (Minecraft.getInstance() == null || Minecraft.getInstance().player == null
                        || !Minecraft.getInstance().player.getUUID().equals(player.getUUID())) {
                    this.out.println(w[0] + " is not at the local client");
                } else {
                    String result = Minecraft.getInstance().input(verb, verb.equals("type") ? List.of(rest.substring(4).strip()) : args);
                    if (result != null) this.out.println(result);
                }
            }
        }
    }

    private static boolean isVerb(String word) {
        return List.of("tab", "tp", "hold", "break", "place", "use").contains(word) || CLIENT_VERBS.contains(word);
    }

    private List<String> completions(ServerPlayer player, String partial) {
        var dispatcher = this.server.getCommands().getDispatcher();
        String text = partial.startsWith("/") ? partial.substring(1) : partial;
        return dispatcher.getCompletionSuggestions(dispatcher.parse(text, player.createCommandSourceStack())).join()
                .getList().stream().map(Suggestion::getText).toList();
    }

    private ServerPlayer player(String name) {
        return this.server.getPlayerList().getPlayerByName(name);
    }

    private static BlockPos pos(List<String> args) {
        return new BlockPos(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)), Integer.parseInt(args.get(2)));
    }

    // --- mod loading ---------------------------------------------------------

    /** A mod found on the class path: its id, version and where its classes lie. */
    private record ModFile(String modId, String version, URL root) {}

    /** Every mod of each neoforge.mods.toml on the class path, in class-path order. */
    private static List<ModFile> findMods() {
        List<ModFile> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ExampleHost.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Config toml;
                try (InputStream in = url.openStream()) {
                    toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
                for (Config mod : toml.<List<Config>>get("mods")) {
                    mods.add(new ModFile(mod.get("modId"), mod.get("version"),
                            new URL(url.toString().replace("META-INF/neoforge.mods.toml", ""))));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    /** Constructs the mod's @Mod classes with (IEventBus, ModContainer) where they take them, as NeoForge does. */
    private static void construct(ModFile mod, IEventBus modBus) {
        ModContainer container = new ModContainer(mod.modId, mod.version);
        for (String name : classNames(mod.root)) {
            Class<?> c;
            try {
                c = Class.forName(name, false, ExampleHost.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod annotation = c.getAnnotation(Mod.class);
            // Only the annotation's mod id is checked here. NeoForge's loader also skips a class
            // whose @Mod dist leaves out the running side.
            if (annotation == null || !annotation.value().equals(mod.modId)) continue;
            try {
                try {
                    // Only two constructors are tried here: one taking exactly (IEventBus,
                    // ModContainer) in that order, then one with no parameters. NeoForge's loader
                    // also accepts constructors that take these and its other allowed types, such
                    // as Dist, in any order.
                    c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                } catch (NoSuchMethodException e) {
                    c.getConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct " + name, e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    /** The classes under a class-path root, a folder or a jar. */
    private static List<String> classNames(URL root) {
        try {
            if (root.getProtocol().equals("jar")) {
                try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                    return jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class"))
                            .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).toList();
                }
            }
            Path dir = Path.of(root.toURI());
            try (Stream<Path> files = Files.walk(dir)) {
                return files.map(p -> dir.relativize(p).toString()).filter(n -> n.endsWith(".class"))
                        .map(n -> n.substring(0, n.length() - 6).replace(java.io.File.separatorChar, '.')).toList();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the host on the world folder given (default run/world) and runs standard input's lines until stop. */
    public static void main(String[] args) throws IOException {
        ExampleHost host;
        try {
            host = new ExampleHost(Path.of(args.length > 0 ? args[0] : "run/world"), System.out);
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            System.out.println("Server failed to start: " + cause.getMessage());
            System.exit(1);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.stopped() && (line = in.readLine()) != null; ) host.run(line);
        host.stop();
        System.exit(0);
    }
}
