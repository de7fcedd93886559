package net.minecraft.server.permissions;

/** Stand-in for the game's named permissions. */
public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands_gamemaster");

    private Permissions() {
    }
}
