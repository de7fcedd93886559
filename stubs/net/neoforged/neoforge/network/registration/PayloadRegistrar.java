package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import standin.Network;

/**
 * Stand-in for NeoForge's payload registrar. As in NeoForge, a handler runs on the receiving
 * side's main thread.
 */
public final class PayloadRegistrar {
    /** Both sides run this one build of the mod, so the version always matches. */
    public PayloadRegistrar(String version) {
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Network.registerCodec(Network.Side.SERVER, type, codec, Network.SERVERBOUND_LIMIT);
        Network.registerReceiver(Network.Side.SERVER, type, payload -> Network.server().execute(() -> handler.handle(
                (T) payload, IPayloadContext.of(Network.player(), Network.server()::execute))));
        return this;
    }

    /** The client registers the handler through RegisterClientPayloadHandlersEvent. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        Network.registerCodec(Network.Side.CLIENT, type, codec, Network.CLIENTBOUND_LIMIT);
        return this;
    }
}
