/*
 * Stand-in for Minecraft's Minecraft: the local client. The example host starts it for the first
 * player who joins with the client mods and ticks it; each tick runs the tasks queued on it, keeps
 * the client's level and player where the server has that player, and ticks the open screen. The
 * host's client verbs (press, click, drag, scroll, type, close, shot) arrive through input.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Function;

import javax.imageio.ImageIO;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** The game client; an executor whose tasks run on the client tick. */
public class Minecraft implements Executor {
    private static @Nullable Minecraft instance;

    public final Font font = new Font();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable Screen screen;

    /** The server's side of the player this client plays. */
    private final ServerPlayer serverPlayer;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window = new Window();
    private final ClientPacketListener connection = new ClientPacketListener();
    private final TextureManager textureManager = new TextureManager();
    private final TextureAtlas blockAtlas = new TextureAtlas();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    /** Resources never reload here, so one object stands for the model manager; callers only compare it. */
    private final Object modelManager = new Object();
    /** The mouse stays where the last click, drag or scroll left it. */
    private int mouseX;
    private int mouseY;

    private Minecraft(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        follow();
    }

    /** The local client, or null before the host started one. */
    public static @Nullable Minecraft getInstance() {
        return instance;
    }

    /**
     * Host call: starts the local client as this player's, replacing any earlier one. The client
     * reads its translations in the player's language, which becomes the current one.
     */
    public static Minecraft start(ServerPlayer serverPlayer) {
        Language.inject(serverPlayer.getServer().language(serverPlayer.language()));
        instance = new Minecraft(serverPlayer);
        return instance;
    }

    /** Host call when the game stops: no client and no client language any more. */
    public static void stop() {
        instance = null;
        Language.inject(Language.EMPTY);
    }

    /** Host call, once a tick before ClientTickEvent.Post: queued tasks, the player's place, the screen. */
    public void tick() {
        for (Runnable task; (task = this.tasks.poll()) != null; ) task.run();
        follow();
        if (this.screen != null) this.screen.tick();
    }

    /** A new level when the player changed dimension; the position and loaded chunks every tick. */
    private void follow() {
        if (this.level == null || this.level.dimension() != this.serverPlayer.level().dimension()) {
            this.level = new ClientLevel(this.serverPlayer.level());
            this.player = new LocalPlayer(this.level, this.serverPlayer);
        }
        this.player.setPos(this.serverPlayer.getX(), this.serverPlayer.getY(), this.serverPlayer.getZ());
        this.level.getChunkSource().updateViewCenter(this.player.chunkPosition().x, this.player.chunkPosition().z);
    }

    @Override
    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    /** Closes the current screen, then shows the new one (if any) at the window's GUI size. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
    }

    public @Nullable ClientPacketListener getConnection() {
        return this.connection;
    }

    public Window getWindow() {
        return this.window;
    }

    public Object getModelManager() {
        return this.modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return this.blockRenderer;
    }

    public BlockColors getBlockColors() {
        return this.blockColors;
    }

    /** The sprites of an atlas by name; the block atlas is the only one. */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return this.blockAtlas::getSprite;
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    /**
     * Host call for the client verbs, with the words after the verb; returns a line to print, or
     * null. Mouse positions are in GUI pixels; a click is a press and a release.
     */
    public @Nullable String input(String verb, List<String> args) {
        if (verb.equals("press")) return press(args.get(0));
        if (verb.equals("shot")) return shot(Path.of(args.get(0)));
        if (this.screen == null) return "No screen is open";
        switch (verb) {
            case "click" -> {
                int button = args.size() > 2 && args.get(2).equals("right") ? 1 : 0;
                moveMouse(args.get(0), args.get(1));
                this.screen.mouseClicked(this.mouseX, this.mouseY, button);
                if (this.screen != null) this.screen.mouseReleased(this.mouseX, this.mouseY, button);
            }
            case "drag" -> {
                moveMouse(args.get(0), args.get(1));
                int x1 = this.mouseX;
                int y1 = this.mouseY;
                this.screen.mouseClicked(x1, y1, 0);
                moveMouse(args.get(2), args.get(3));
                if (this.screen != null) this.screen.mouseDragged(this.mouseX, this.mouseY, 0, this.mouseX - x1, this.mouseY - y1);
                if (this.screen != null) this.screen.mouseReleased(this.mouseX, this.mouseY, 0);
            }
            case "scroll" -> {
                moveMouse(args.get(0), args.get(1));
                this.screen.mouseScrolled(this.mouseX, this.mouseY, 0, args.get(2).equals("up") ? 1 : -1);
            }
            case "type" -> {
                for (char c : String.join(" ", args).toCharArray()) this.screen.charTyped(c, 0);
            }
            case "close" -> this.screen.onClose();
            default -> {
                return "Unknown client verb " + verb;
            }
        }
        return null;
    }

    private void moveMouse(String x, String y) {
        this.mouseX = Integer.parseInt(x);
        this.mouseY = Integer.parseInt(y);
    }

    /** A key goes to the open screen; with none, to the key mappings bound to it. */
    private @Nullable String press(String name) {
        // GLFW codes letters and digits as their upper-case ASCII values.
        int key = switch (name.toUpperCase(Locale.ROOT)) {
            case "ESCAPE" -> InputConstants.KEY_ESCAPE;
            case "BACKSPACE" -> InputConstants.KEY_BACKSPACE;
            default -> name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : -1;
        };
        if (key < 0) return "Unknown key " + name;
        if (this.screen != null) this.screen.keyPressed(key, 0, 0);
        else KeyMapping.click(key);
        return null;
    }

    /** Draws the open screen, with the mouse where it was left, into a 640 x 360 PNG. */
    private String shot(Path file) {
        BufferedImage image = new BufferedImage(this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight(),
                BufferedImage.TYPE_INT_RGB);
        GuiGraphics g = new GuiGraphics(image);
        if (this.screen != null) {
            this.screen.render(g, this.mouseX, this.mouseY, 0);
            g.renderDeferredTooltip(this.font, this.mouseX, this.mouseY);
        }
        try {
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "Saved screenshot as " + file.getFileName();
    }
}
