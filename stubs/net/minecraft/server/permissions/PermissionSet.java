package net.minecraft.server.permissions;

/** Stand-in for the game's set of permissions a player holds. */
@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
