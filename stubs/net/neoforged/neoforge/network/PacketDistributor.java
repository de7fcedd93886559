package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.Network;

/** Stand-in for NeoForge's server-side payload sending. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // The player is ignored, unlike in NeoForge.
        Network.send(Network.Side.CLIENT, payload);
    }
}
