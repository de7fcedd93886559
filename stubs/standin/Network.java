package standin;

import io.netty.buffer.Unpooled;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Host stand-in for the connection between the client and its integrated server, shared by the
 * Fabric and NeoForge stand-ins. Every payload is encoded with the codec registered for its type
 * and direction, held to that type's byte limit, and decoded again before the receiving side's
 * receiver sees it. A payload that fails to decode closes the connection, as in the game.
 */
public final class Network {
    /** The game's limits for one custom payload in each direction. */
    public static final int SERVERBOUND_LIMIT = 32_767;
    public static final int CLIENTBOUND_LIMIT = 1_048_576;

    public enum Side { SERVER, CLIENT }

    private record Channel(StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec, int maxBytes) {
    }

    private static final Map<Side, Map<Identifier, Channel>> CHANNELS = new EnumMap<>(Map.of(
            Side.SERVER, new HashMap<>(), Side.CLIENT, new HashMap<>()));
    private static final Map<Side, Map<Identifier, Consumer<CustomPacketPayload>>> RECEIVERS = new EnumMap<>(Map.of(
            Side.SERVER, new HashMap<>(), Side.CLIENT, new HashMap<>()));
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static Component disconnectReason;

    private Network() {
    }

    public static void setup(MinecraftServer server, ServerPlayer player) {
        Network.server = server;
        Network.player = player;
    }

    public static MinecraftServer server() {
        return server;
    }

    public static ServerPlayer player() {
        return player;
    }

    /** The player joins: from now on the client has a connection. */
    public static void connect() {
        Minecraft.getInstance().setConnection(new net.minecraft.client.multiplayer.ClientPacketListener());
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerCodec(
            Side receiver, CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, int maxBytes) {
        Channel channel = new Channel((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec, maxBytes);
        if (CHANNELS.get(receiver).putIfAbsent(type.id(), channel) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered");
        }
    }

    /** False when the type already has a receiver on that side. */
    public static boolean registerReceiver(Side side, CustomPacketPayload.Type<?> type, Consumer<CustomPacketPayload> receiver) {
        return RECEIVERS.get(side).putIfAbsent(type.id(), receiver) == null;
    }

    /** True when the receiving side registered both the codec and a receiver for the type. */
    public static boolean canSend(Side receiver, CustomPacketPayload.Type<?> type) {
        return CHANNELS.get(receiver).containsKey(type.id()) && RECEIVERS.get(receiver).containsKey(type.id());
    }

    public static void send(Side receiver, CustomPacketPayload payload) {
        if (Minecraft.getInstance().getConnection() == null) {
            return;
        }
        Channel channel = CHANNELS.get(receiver).get(payload.type().id());
        if (channel == null) {
            throw new IllegalStateException("Unregistered payload type " + payload.type().id() + " sent to the " + receiver);
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        channel.codec().encode(buffer, payload);
        if (buffer.readableBytes() > channel.maxBytes()) {
            throw new IllegalArgumentException("Payload " + payload.type().id() + " may not be larger than "
                    + channel.maxBytes() + " bytes, was " + buffer.readableBytes());
        }
        CustomPacketPayload decoded;
        try {
            decoded = channel.codec().decode(buffer);
            if (buffer.readableBytes() > 0) {
                throw new IllegalArgumentException(buffer.readableBytes() + " bytes left unread");
            }
        } catch (RuntimeException exception) {
            disconnect(Component.literal("Network protocol error: failed to decode " + payload.type().id()
                    + ": " + exception.getMessage()));
            return;
        }
        Consumer<CustomPacketPayload> handler = RECEIVERS.get(receiver).get(decoded.type().id());
        if (handler == null) {
            disconnect(Component.literal("Network protocol error: no receiver for " + decoded.type().id()));
            return;
        }
        handler.accept(decoded);
    }

    public static void disconnect(Component reason) {
        disconnectReason = reason;
        Minecraft.getInstance().setConnection(null);
    }

    /** The reason the connection closed since the last call, or null. */
    public static Component takeDisconnectReason() {
        Component reason = disconnectReason;
        disconnectReason = null;
        return reason;
    }
}
