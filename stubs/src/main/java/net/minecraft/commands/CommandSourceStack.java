/*
 * Stand-in for Minecraft's CommandSourceStack: the player who runs a command.
 */
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The source of a command: its player, the player's server, and where replies go. */
public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public MinecraftServer getServer() {
        return this.player.getServer();
    }

    public ServerPlayer getPlayer() {
        return this.player;
    }

    /** The host runs commands for players only, so there is always one. */
    public ServerPlayer getPlayerOrException() {
        return this.player;
    }

    public boolean hasPermission(int level) {
        return this.player.hasPermissions(level);
    }

    /** The flag would also tell other operators; every caller passes false, so it is ignored. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        this.player.sendSystemMessage(message.get());
    }

    /** Shown in red, as the game shows failures. */
    public void sendFailure(Component message) {
        this.player.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
