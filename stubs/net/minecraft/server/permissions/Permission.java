package net.minecraft.server.permissions;

/** Stand-in for one of the game's permissions. */
public record Permission(String name) {
}
