package net.minecraft.client.multiplayer;

/** Stand-in for the client's connection to a server; its presence means the client is connected. */
public final class ClientPacketListener {
}
