/*
 * Stand-in for NeoForge's NetworkRegistry: the registered payload channels and, since host and
 * client run in one process here, the two queues that play the connection. A payload is encoded to
 * bytes when sent and decoded and handled by the other side at the start of its next tick, never
 * inside the sender's call. One that fails to encode or decode is dropped and logged, as the game
 * drops the connection's packet.
 */
package net.neoforged.neoforge.network.registration;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Payload channels and the in-process connection between the server and the local client. */
public final class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkRegistry.class);
    private static final Map<ResourceLocation, Channel<?>> CHANNELS = new HashMap<>();
    private static final Queue<Sent> TO_SERVER = new ArrayDeque<>();
    private static final Queue<Sent> TO_CLIENT = new ArrayDeque<>();

    private record Channel<T>(StreamCodec<? super FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
    }

    /** Bytes in flight on the connection of {@code client}; they die with that connection. */
    private record Sent(Minecraft client, ResourceLocation id, byte[] bytes) {
    }

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        CHANNELS.put(type.id(), new Channel<>(codec, handler));
    }

    /** Whether a mod registered this payload; both connection ends' hasChannel ask this. */
    public static boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return CHANNELS.containsKey(type.id());
    }

    /** Queues a payload from the local client to the server. */
    public static void sendToServer(CustomPacketPayload payload) {
        byte[] bytes = encode(payload);
        if (bytes != null) TO_SERVER.add(new Sent(Minecraft.getInstance(), payload.type().id(), bytes));
    }

    /** Queues a payload for a player; only the local client's player has anyone to read it. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        byte[] bytes = encode(payload);
        Minecraft mc = Minecraft.getInstance();
        if (bytes != null && mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID()))
            TO_CLIENT.add(new Sent(mc, payload.type().id(), bytes));
    }

    @SuppressWarnings("unchecked")
    private static byte[] encode(CustomPacketPayload payload) {
        try {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            ((StreamCodec<FriendlyByteBuf, CustomPacketPayload>) CHANNELS.get(payload.type().id()).codec).encode(buf, payload);
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return bytes;
        } catch (RuntimeException e) {
            LOGGER.error("Dropped payload {} that failed to encode", payload.type().id(), e);
            return null;
        }
    }

    /** Host call at the start of each server tick: handles what the local client sent, as its ServerPlayer. */
    public static void deliverToServer(MinecraftServer server) {
        Minecraft mc = Minecraft.getInstance();
        for (Sent s; (s = TO_SERVER.poll()) != null; ) {
            // A packet from a closed connection or from a player who has left is not read.
            Player sender = s.client != mc || mc.player == null ? null : server.getPlayerList().getPlayer(mc.player.getUUID());
            if (sender != null) handle(CHANNELS.get(s.id), s, sender);
        }
    }

    /** Host call at the start of each client tick: handles what the server sent, as the local player. */
    public static void deliverToClient() {
        for (Sent s; (s = TO_CLIENT.poll()) != null; ) {
            if (s.client == Minecraft.getInstance()) handle(CHANNELS.get(s.id), s, s.client.player);
        }
    }

    private static <T> void handle(Channel<T> channel, Sent s, Player player) {
        T payload;
        try {
            FriendlyByteBuf buf = new FriendlyByteBuf(s.bytes);
            payload = channel.codec.decode(buf);
            // The game refuses a packet its codec did not read to the end.
            if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes extra");
        } catch (RuntimeException e) {
            LOGGER.error("Dropped payload {} that failed to decode", s.id, e);
            return;
        }
        channel.handler.accept(payload, () -> player);
    }
}
