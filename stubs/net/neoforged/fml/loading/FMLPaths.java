package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Stand-in for NeoForge's well-known folders, below the game directory the host starts with. */
public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir;
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setup(Path gameDir) {
        FMLPaths.gameDir = gameDir;
    }

    public Path get() {
        return gameDir.resolve(relative);
    }
}
