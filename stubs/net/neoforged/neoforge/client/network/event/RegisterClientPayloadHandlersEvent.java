package net.neoforged.neoforge.client.network.event;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import standin.Network;

/** Stand-in for NeoForge's event in which the client registers handlers for clientbound payloads. */
public final class RegisterClientPayloadHandlersEvent extends Event implements IModBusEvent {
    /** The handler runs on the client's main thread, as in NeoForge. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        Minecraft client = Minecraft.getInstance();
        if (!Network.registerReceiver(Network.Side.CLIENT, type, payload -> client.execute(() -> handler.handle(
                (T) payload, IPayloadContext.of(client.player, client::execute))))) {
            throw new IllegalStateException("Payload " + type.id() + " already has a client handler");
        }
    }
}
