package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.Network;

/** Stand-in for Fabric's payload type registry of one direction of the play phase. */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND =
            new PayloadTypeRegistry<>(Network.Side.SERVER, Network.SERVERBOUND_LIMIT);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND =
            new PayloadTypeRegistry<>(Network.Side.CLIENT, Network.CLIENTBOUND_LIMIT);

    private final Network.Side receiver;
    private final int defaultLimit;

    private PayloadTypeRegistry(Network.Side receiver, int defaultLimit) {
        this.receiver = receiver;
        this.defaultLimit = defaultLimit;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    /**
     * Both register methods return nothing here; Fabric's return the payload type paired with its
     * codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        Network.registerCodec(receiver, type, codec, defaultLimit);
    }

    public <T extends CustomPacketPayload> void registerLarge(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, int maxPayloadSize) {
        Network.registerCodec(receiver, type, codec, maxPayloadSize);
    }
}
