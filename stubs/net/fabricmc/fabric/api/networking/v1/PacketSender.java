package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.chat.Component;

/** Stand-in for Fabric's packet sender of one connection. */
public interface PacketSender {
    void disconnect(Component reason);
}
