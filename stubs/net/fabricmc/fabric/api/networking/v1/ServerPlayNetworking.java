package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.Network;

/** Stand-in for Fabric's server-side play networking over the host's connection. */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** The receiver runs on the network thread, as in Fabric; false for a second receiver of a type. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return Network.registerReceiver(Network.Side.SERVER, type, payload -> handler.receive((T) payload,
                new ReceiverContext(Network.server(), Network.player(), Network::disconnect)));
    }

    /**
     * The player is ignored here, whereas Fabric checks whether that player's client can receive
     * the type.
     */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return Network.canSend(Network.Side.CLIENT, type);
    }

    /**
     * The player is ignored here, whereas Fabric sends only over that player's connection.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Network.send(Network.Side.CLIENT, payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();

        PacketSender responseSender();
    }

    private record ReceiverContext(MinecraftServer server, ServerPlayer player, PacketSender responseSender)
            implements Context {
    }
}
