/*
 * Stand-in for Minecraft's CommandSourceStack: who runs a command, a player or the server console.
 */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

/** The source of a command: its player, if any, the server, and where replies go. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final @Nullable ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.server = player.getServer();
        this.player = player;
    }

    /** The server console: no player, every permission, replies printed as {@code [Server] text}. */
    public CommandSourceStack(MinecraftServer server) {
        this.server = server;
        this.player = null;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public @Nullable ServerPlayer getPlayer() {
        return this.player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (this.player == null) {
            throw new SimpleCommandExceptionType(Component.literal("A player is required to run this command here")).create();
        }
        return this.player;
    }

    public boolean hasPermission(int level) {
        return this.player == null || this.player.hasPermissions(level);
    }

    /** The flag would also tell other operators; every caller passes false, so it is ignored. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    /** Shown in red, as the game shows failures. */
    public void sendFailure(Component message) {
        send(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void send(Component message) {
        if (this.player != null) {
            this.player.sendSystemMessage(message);
        } else {
            this.server.out().println("[Server] " + message.getString());
        }
    }
}
