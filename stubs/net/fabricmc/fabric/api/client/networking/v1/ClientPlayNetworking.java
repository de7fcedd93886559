package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.Network;

/** Stand-in for Fabric's client-side play networking over the host's connection. */
public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** The receiver runs on the network thread, as in Fabric; false for a second receiver of a type. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return Network.registerReceiver(Network.Side.CLIENT, type,
                payload -> handler.receive((T) payload, Minecraft::getInstance));
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().getConnection() != null && Network.canSend(Network.Side.SERVER, type);
    }

    public static void send(CustomPacketPayload payload) {
        Network.send(Network.Side.SERVER, payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}
