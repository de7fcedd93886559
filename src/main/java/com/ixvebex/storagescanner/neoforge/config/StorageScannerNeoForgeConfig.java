/*
 * Keeps the server's scan settings in a properties file in the game's config directory. load reads
 * the file with a size cap, parses each key with fallbacks, clamping and warnings, and builds an
 * immutable Settings. It then rewrites the file at once, so every key holds a normalised value.
 * update writes new settings on top of a copy of the last loaded properties, so keys this code
 * does not read are kept. settings and update both require load to have run first.
 */
package com.ixvebex.storagescanner.neoforge.config;

import com.ixvebex.storagescanner.scan.ContainerType;
import com.ixvebex.storagescanner.scan.LocateEffectType;
import com.ixvebex.storagescanner.scan.ScanLimits;
import com.ixvebex.storagescanner.scan.ScanRequest;
import com.ixvebex.storagescanner.scan.StorageBlockPattern;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StorageScannerNeoForgeConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("Storage Scanner");
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("storagescanner.properties");
    /**
     * 8 KiB cap, checked before the file is opened.
     */
    private static final long MAX_CONFIG_FILE_SIZE = 8L * 1024L;
    private static final String DEFAULT_CONTAINER_TYPES = "chest,barrel";

    private static Settings current;
    /**
     * The last written property set, including unrecognised keys, reused as the base for later
     * writes.
     */
    private static Properties loadedProperties;

    private StorageScannerNeoForgeConfig() {
    }

    public static void load() {
        Properties stored = new Properties();
        // A missing file leaves stored empty, so every reader falls back to its default and
        // writeConfig then creates the file.
        if (Files.exists(CONFIG_PATH)) {
            try {
                if (Files.size(CONFIG_PATH) > MAX_CONFIG_FILE_SIZE) {
                    throw new IllegalStateException("Storage Scanner config exceeds the supported file size");
                }
                try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                    stored.load(reader);
                }
            } catch (IOException exception) {
                throw new IllegalStateException("Unable to read Storage Scanner config at " + CONFIG_PATH, exception);
            } catch (IllegalArgumentException exception) {
                throw new IllegalStateException("Storage Scanner config contains malformed properties", exception);
            }
        }
        int radius = readRadius(stored);
        Set<ContainerType> containerTypes = readContainerTypes(stored);
        List<StorageBlockPattern> additionalStoragePatterns = readStoragePatterns(stored);
        LocateEffectType locateEffectType = readLocateEffectType(stored);
        int locateEffectDurationSeconds = readLocateEffectDuration(stored);
        Settings loaded = new Settings(
                radius,
                containerTypes,
                additionalStoragePatterns,
                locateEffectType,
                locateEffectDurationSeconds
        );
        // The file is written before the fields are assigned; if writing throws, current keeps its
        // previous value.
        writeConfig(stored, loaded);
        loadedProperties = stored;
        current = loaded;
    }

    public static Settings settings() {
        if (current == null) {
            throw new IllegalStateException("Storage Scanner config has not been initialized");
        }
        return current;
    }

    public static void update(Settings updated) {
        if (current == null || loadedProperties == null) {
            throw new IllegalStateException("Storage Scanner config has not been initialized");
        }
        Properties updatedProperties = new Properties();
        // Works on a copy, so a failed write leaves loadedProperties and current unchanged.
        updatedProperties.putAll(loadedProperties);
        writeConfig(updatedProperties, updated);
        loadedProperties = updatedProperties;
        current = updated;
    }

    private static int readRadius(Properties stored) {
        String value = stored.getProperty("radius");
        if (value == null) {
            return ScanLimits.DEFAULT_RADIUS;
        }
        try {
            int requested = Integer.parseInt(value.trim());
            // Out-of-range values are clamped with a warning rather than rejected. Example: 0
            // becomes 1, and anything above MAX_RADIUS becomes MAX_RADIUS.
            int bounded = Math.clamp(requested, 1, ScanLimits.MAX_RADIUS);
            if (requested != bounded) {
                LOGGER.warn(
                        "Configured scan radius {} is outside 1..{}; limiting it to {}",
                        requested,
                        ScanLimits.MAX_RADIUS,
                        bounded
                );
            }
            return bounded;
        } catch (NumberFormatException exception) {
            LOGGER.warn("Invalid scan radius '{}'; using the default {}", value, ScanLimits.DEFAULT_RADIUS);
            return ScanLimits.DEFAULT_RADIUS;
        }
    }

    private static Set<ContainerType> readContainerTypes(Properties stored) {
        String value = stored.getProperty("containerTypes", DEFAULT_CONTAINER_TYPES);
        EnumSet<ContainerType> selected = EnumSet.noneOf(ContainerType.class);
        // The -1 limit keeps empty trailing pieces, which the blank check below skips. Example:
        // "Chest,,barrel " yields chest and barrel.
        for (String rawValue : value.split(",", -1)) {
            String normalized = rawValue.trim().toLowerCase(Locale.ROOT);
            if (normalized.isEmpty()) {
                continue;
            }
            try {
                selected.add(ContainerType.fromConfigValue(normalized));
            } catch (IllegalArgumentException exception) {
                LOGGER.warn("Ignoring unsupported container type '{}' in Storage Scanner config", rawValue);
            }
        }
        // A blank value yields an empty set on purpose. A non-blank value whose entries are all
        // unsupported falls back to chest and barrel.
        if (!value.isBlank() && selected.isEmpty()) {
            LOGGER.warn("No supported container types were configured; restoring chest and barrel defaults");
            selected.add(ContainerType.CHEST);
            selected.add(ContainerType.BARREL);
        }
        return Set.copyOf(selected);
    }

    private static List<StorageBlockPattern> readStoragePatterns(Properties stored) {
        String value = stored.getProperty("additionalStoragePatterns", "");
        try {
            // If parseList throws, every pattern is dropped, not only the bad entry.
            return StorageBlockPattern.parseList(value);
        } catch (IllegalArgumentException exception) {
            LOGGER.warn("Ignoring invalid additional storage block patterns", exception);
            return List.of();
        }
    }

    private static LocateEffectType readLocateEffectType(Properties stored) {
        String value = stored.getProperty(
                "locateEffectType",
                LocateEffectType.HAPPY_VILLAGER.configValue()
        );
        try {
            // Values are trimmed and lower-cased, so "Happy_Villager " is read the same as the
            // lower-case form.
            return LocateEffectType.fromConfigValue(value.trim().toLowerCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            LOGGER.warn(
                    "Invalid locate effect type '{}'; using {}",
                    value,
                    LocateEffectType.HAPPY_VILLAGER.configValue()
            );
            return LocateEffectType.HAPPY_VILLAGER;
        }
    }

    private static int readLocateEffectDuration(Properties stored) {
        String value = stored.getProperty(
                "locateEffectDurationSeconds",
                Integer.toString(ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS)
        );
        try {
            int requested = Integer.parseInt(value.trim());
            // Clamped the same way as the radius, to the bounds in ScanLimits.
            int bounded = Math.clamp(requested, ScanLimits.MIN_LOCATE_EFFECT_DURATION_SECONDS,
                    ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS);
            if (requested != bounded) {
                LOGGER.warn(
                        "Configured locate effect duration {} is outside 1..{}; limiting it to {}",
                        requested,
                        ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS,
                        bounded
                );
            }
            return bounded;
        } catch (NumberFormatException exception) {
            LOGGER.warn(
                    "Invalid locate effect duration '{}'; using the default {}",
                    value,
                    ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS
            );
            return ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS;
        }
    }

    private static void writeConfig(Properties stored, Settings settings) {
        stored.setProperty("radius", Integer.toString(settings.radius()));
        // Enum declaration order gives a stable written order whatever the set's iteration order.
        // An empty set writes "", which reads back as empty.
        String containerTypes = Arrays.stream(ContainerType.values())
                .filter(settings.containerTypes()::contains)
                .map(ContainerType::configValue)
                .collect(Collectors.joining(","));
        stored.setProperty("containerTypes", containerTypes);
        stored.setProperty("additionalStoragePatterns", settings.patternsText());
        stored.setProperty("locateEffectType", settings.locateEffectType().configValue());
        stored.setProperty("locateEffectDurationSeconds", Integer.toString(settings.locateEffectDurationSeconds()));
        try {
            // Creates the config directory if needed. TRUNCATE_EXISTING replaces the whole file on
            // each write.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(
                    CONFIG_PATH,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            )) {
                stored.store(writer, "Storage Scanner server scan settings");
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to write Storage Scanner config at " + CONFIG_PATH, exception);
        }
    }

    /**
     * An immutable, validated snapshot of the settings; both load and update accept only values
     * that pass these checks.
     */
    public record Settings(
            int radius,
            Set<ContainerType> containerTypes,
            List<StorageBlockPattern> additionalStoragePatterns,
            LocateEffectType locateEffectType,
            int locateEffectDurationSeconds
    ) {
        public Settings {
            if (radius < 1 || radius > ScanLimits.MAX_RADIUS) {
                throw new IllegalArgumentException("Scan radius is outside supported bounds");
            }
            // Defensive copies make the record immutable. Set.copyOf and List.copyOf also reject
            // null collections and null elements.
            containerTypes = Set.copyOf(containerTypes);
            additionalStoragePatterns = List.copyOf(additionalStoragePatterns);
            if (locateEffectType == null
                    || locateEffectDurationSeconds < ScanLimits.MIN_LOCATE_EFFECT_DURATION_SECONDS
                    || locateEffectDurationSeconds > ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS) {
                throw new IllegalArgumentException("Locate effect settings are outside supported bounds");
            }
        }

        /**
         * Comma-joins each pattern's toString, the form stored under additionalStoragePatterns. An
         * empty list gives "".
         */
        public String patternsText() {
            return String.join(
                    ",",
                    additionalStoragePatterns.stream()
                            .map(StorageBlockPattern::toString)
                            .toList()
            );
        }

        public ScanRequest request() {
            // The scan radius comes from the config, while the result cap is always
            // ScanLimits.MAX_RESULTS.
            return new ScanRequest(radius, ScanLimits.MAX_RESULTS);
        }
    }
}
