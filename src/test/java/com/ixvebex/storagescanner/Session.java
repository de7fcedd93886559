/*
 * Starts the mod on the Host through a loader in a game directory and captures everything the host
 * prints in one growing buffer. started keeps the output of startup. play records the buffer's
 * size before it runs its lines and returns only the output added after that point. file reads a
 * file from the directory's config folder.
 */
package com.ixvebex.storagescanner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Host;

/** The mod started on the host by a loader, in a game directory, with what the host printed. */
final class Session {
    final Path gameDir;
    final String started;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Host host;

    Session(String loader) {
        this(loader, newGameDir());
    }

    Session(String loader, Path gameDir) {
        this.gameDir = gameDir;
        try {
            // Autoflush and UTF-8 make each print reach the buffer before play reads it, with
            // characters decoded the same way they were encoded.
            host = Host.start(loader, gameDir, new PrintStream(printed, true, StandardCharsets.UTF_8));
        } catch (Exception exception) {
            // Any failure to start is wrapped unchecked, so constructors and tests need no throws
            // clause.
            throw new IllegalStateException(exception);
        }
        started = printed.toString(StandardCharsets.UTF_8);
    }

    static Path newGameDir() {
        try {
            return Files.createTempDirectory("storagescanner-game");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Plays the lines and returns what they printed. */
    String play(String... lines) {
        // The buffer's size before the lines run is where this call's output begins.
        int from = printed.size();
        for (String line : lines) {
            host.play(line);
        }
        return printed.toString(StandardCharsets.UTF_8).substring(from);
    }

    String file(String name) {
        try {
            // Config files sit under config in the game directory; a missing file throws
            // UncheckedIOException.
            return Files.readString(gameDir.resolve("config").resolve(name));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
