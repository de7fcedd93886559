/*
 * Keeps two client-side display preferences, whether stacks are grouped and a background color
 * name, in static fields that are filled lazily from a properties file. Every public method is
 * synchronized and calls load first, so the file is read at most once per process, even when that
 * read fails. Setters write the whole property set back through save. Save reuses the Properties
 * object that load filled, so other keys read from the file are written back unchanged. The file
 * is config/storagescanner-client.properties under the game directory.
 */
package com.ixvebex.storagescanner.client;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client-only preferences persisted as Java properties under the Minecraft config directory. */
public final class StorageScannerClientPreferences {
    private static final Logger LOGGER = LoggerFactory.getLogger("Storage Scanner");
    /**
     * Files larger than 8192 bytes are skipped on load, and the defaults stay in effect.
     */
    private static final long MAX_CONFIG_FILE_SIZE = 8192L;
    private static final boolean DEFAULT_GROUPED = true;
    private static final String DEFAULT_BACKGROUND_COLOR = "gray";
    /**
     * Order matters: cycleBackgroundColor steps through this list and wraps from the last entry
     * back to the first, and load rejects any stored name that is not listed here.
     */
    private static final List<String> BACKGROUND_COLORS = List.of(
            "white",
            "orange",
            "magenta",
            "light_blue",
            "yellow",
            "lime",
            "pink",
            "gray",
            "light_gray",
            "cyan",
            "purple",
            "blue",
            "brown",
            "green",
            "red",
            "black");

    /**
     * Holds every key read from disk plus the two managed keys; load and save share it, so
     * unmanaged keys survive a rewrite.
     */
    private static final Properties loadedProperties = new Properties();

    /**
     * Set before the read is attempted, so a missing, oversized or unreadable file is not retried
     * on later calls.
     */
    private static boolean loaded;
    private static boolean grouped = DEFAULT_GROUPED;
    private static String backgroundColor = DEFAULT_BACKGROUND_COLOR;

    private StorageScannerClientPreferences() {}

    public static synchronized boolean isGrouped() {
        load();
        return grouped;
    }

    /**
     * Returns early when the value is unchanged, so setting the current state does not rewrite the
     * file.
     */
    public static synchronized void setGrouped(boolean value) {
        load();
        if (grouped == value) {
            return;
        }

        grouped = value;
        save();
    }

    public static synchronized String backgroundColor() {
        load();
        return backgroundColor;
    }

    /**
     * Advances to the next color and persists it. For example, gray at index 7 becomes light_gray
     * at 8, and black at 15 wraps to (15 + 1) % 16 = 0, which is white. An unlisted current value
     * would give indexOf -1 and so also land on index 0.
     */
    public static synchronized String cycleBackgroundColor() {
        load();
        int index = BACKGROUND_COLORS.indexOf(backgroundColor);
        int next = (index + 1) % BACKGROUND_COLORS.size();
        backgroundColor = BACKGROUND_COLORS.get(next);
        save();
        return backgroundColor;
    }

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;

        Path configPath = configPath();
        if (!Files.exists(configPath)) {
            return;
        }

        try {
            // The size check runs before parsing, so an oversized file is never read.
            if (Files.size(configPath) > MAX_CONFIG_FILE_SIZE) {
                LOGGER.warn("Ignoring oversized Storage Scanner client preferences at {}", configPath);
                return;
            }
            try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
                loadedProperties.load(reader);
            }
        } catch (IOException | IllegalArgumentException exception) {
            // IllegalArgumentException is caught as well because Properties.load throws it for
            // malformed escapes; on either failure both fields keep their defaults.
            LOGGER.error("Unable to read Storage Scanner client preferences at {}", configPath, exception);
            return;
        }

        // The value is trimmed and compared without regard to case, so " TRUE " enables grouping;
        // any other text keeps the default and logs a warning.
        String rawGrouped = loadedProperties.getProperty("grouped");
        if (rawGrouped != null) {
            if ("true".equalsIgnoreCase(rawGrouped.trim())) {
                grouped = true;
            } else if ("false".equalsIgnoreCase(rawGrouped.trim())) {
                grouped = false;
            } else {
                LOGGER.warn("Ignoring invalid grouped value in Storage Scanner client preferences");
            }
        }

        // Color names are trimmed but matched case-sensitively, so "Gray" is rejected and the
        // default stays.
        String color = loadedProperties.getProperty("backgroundColor");
        if (color != null) {
            String value = color.trim();
            if (BACKGROUND_COLORS.contains(value)) {
                backgroundColor = value;
            } else {
                LOGGER.warn("Ignoring unsupported backgroundColor in Storage Scanner client preferences");
            }
        }

    }

    /**
     * Copies both managed values into the shared Properties and rewrites the whole file, creating
     * the config directory if needed. An I/O failure is only logged, so the changed value still
     * holds in memory for this session.
     */
    private static void save() {
        Path configPath = configPath();
        loadedProperties.setProperty("grouped", Boolean.toString(grouped));
        loadedProperties.setProperty("backgroundColor", backgroundColor);

        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(
                    configPath,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE)) {
                loadedProperties.store(writer, "Storage Scanner client preferences");
            }
        } catch (IOException exception) {
            LOGGER.error("Unable to save Storage Scanner client preferences at {}", configPath, exception);
        }
    }

    /**
     * Resolved on every call from the running client's game directory, so the Minecraft instance
     * must already exist.
     */
    private static Path configPath() {
        return Minecraft.getInstance().gameDirectory
                .toPath()
                .resolve("config")
                .resolve("storagescanner-client.properties");
    }
}
