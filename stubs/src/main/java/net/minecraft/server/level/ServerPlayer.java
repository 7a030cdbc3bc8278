/*
 * Stand-in for Minecraft's ServerPlayer: a player connected to the server. What the player's client
 * would show is printed to the host's output as "[<name> <where>] <text>".
 */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/** A connected player. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final int permissionLevel;
    private final boolean clientMod;
    private final ClientInformation clientInformation;

    /**
     * @param permissionLevel 4 for an operator, 0 for others
     * @param clientMod whether the player's client has the mods (a vanilla client has not)
     */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel,
            boolean clientMod, String language) {
        super(level, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.clientMod = clientMod;
        this.clientInformation = new ClientInformation(language);
        this.connection = new ServerGamePacketListenerImpl(this);
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public ClientInformation clientInformation() {
        return this.clientInformation;
    }

    public boolean hasClientMod() {
        return this.clientMod;
    }

    public String language() {
        return this.clientInformation.language();
    }

    public boolean hasPermissions(int level) {
        return this.permissionLevel >= level;
    }

    public boolean isSpectator() {
        // The host has no spectator mode.
        return false;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    /** Moves the player, into another level too. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        setPos(x, y, z);
    }

    public void sendSystemMessage(Component message) {
        show("chat", message);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        show(actionBar ? "actionbar" : "chat", message);
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.server.out().println("[" + getGameProfile().getName() + " sound] " + sound.location());
    }

    /**
     * Prints a component as this player's client shows it: in its own language when it has the
     * mods, otherwise only through the fallbacks the server put in.
     */
    public void show(String where, Component message) {
        String text = message.resolve(this.server.language(this.clientMod ? language() : null));
        this.server.out().println("[" + getGameProfile().getName() + " " + where + "] " + text);
    }
}
