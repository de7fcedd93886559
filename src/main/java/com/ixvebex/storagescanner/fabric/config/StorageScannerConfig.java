/*
 * Reads storagescanner.properties from the Fabric config directory into a validated Settings
 * record, clamping or defaulting bad values with a warning, then rewrites the file in normalized
 * form. load must run first; settings returns the cached record and update replaces it, and both
 * throw until load succeeds. loadedProperties keeps the parsed file so that writes carry over keys
 * these readers never touch. Each reader handles one key on its own, so a bad value in one key
 * does not affect the others.
 */
package com.ixvebex.storagescanner.fabric.config;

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

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/// Loads and writes the server-side config file.
///
/// File I/O failures throw instead of silently reverting to defaults over
/// preferences an operator intended to set.
public final class StorageScannerConfig {
    /**
     * Immutable server scan settings. The constructor rejects values that the readers would have
     * clamped, so a Settings built elsewhere, as update accepts, must already be in range.
     */
    public record Settings(
            int radius,
            Set<ContainerType> containerTypes,
            List<StorageBlockPattern> additionalStoragePatterns,
            LocateEffectType locateEffectType,
            int locateEffectDurationSeconds
    ) {
        public Settings {
            if (radius < 1
                    || radius > ScanLimits.MAX_RADIUS) {
                throw new IllegalArgumentException(
                        "Scan radius is outside supported bounds"
                );
            }
            // The copies make the record immutable; they also throw NullPointerException for null
            // collections or null elements.
            containerTypes = Set.copyOf(containerTypes);
            additionalStoragePatterns =
                    List.copyOf(additionalStoragePatterns);
            if (locateEffectType == null
                    || locateEffectDurationSeconds < ScanLimits.MIN_LOCATE_EFFECT_DURATION_SECONDS
                    || locateEffectDurationSeconds
                    > ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS) {
                throw new IllegalArgumentException(
                        "Locate effect settings are outside supported bounds"
                );
            }
        }

        /**
         * Patterns joined with commas in list order, the form written to the
         * additionalStoragePatterns key; an empty list gives an empty string.
         */
        public String patternsText() {
            return String.join(
                    ",",
                    additionalStoragePatterns
                            .stream()
                            .map(StorageBlockPattern::toString)
                            .toList()
            );
        }

        /**
         * Every request uses the configured radius with the fixed ScanLimits.MAX_RESULTS cap.
         */
        public ScanRequest request() {
            return new ScanRequest(
                    radius,
                    ScanLimits.MAX_RESULTS
            );
        }
    }

    private static final Logger LOGGER =
            LoggerFactory.getLogger("Storage Scanner");
    private static final Path CONFIG_PATH =
            FabricLoader
                    .getInstance()
                    .getConfigDir()
                    .resolve("storagescanner.properties");
    /**
     * 8 KiB, or 8192 bytes; larger files are rejected before they are read.
     */
    private static final long MAX_CONFIG_FILE_SIZE = 8L * 1_024L;
    /**
     * Used only when the containerTypes key is absent; an empty value is kept as it is.
     */
    private static final String DEFAULT_CONTAINER_TYPES = "chest,barrel";

    /**
     * Null until load succeeds.
     */
    private static Settings current;
    /**
     * Parsed file contents, kept so that update can rewrite the file without dropping keys.
     */
    private static Properties loadedProperties;

    private StorageScannerConfig() {
    }

    public static void load() {
        Properties properties = new Properties();
        // A missing file is not an error: the empty Properties make every reader fall back to its
        // default, and the write below creates the file.
        if (Files.exists(CONFIG_PATH)) {
            try {
                if (Files.size(CONFIG_PATH) > MAX_CONFIG_FILE_SIZE) {
                    throw new IllegalStateException(
                            "Storage Scanner config exceeds the supported file size"
                    );
                }
                try (Reader reader = Files.newBufferedReader(
                        CONFIG_PATH,
                        StandardCharsets.UTF_8
                )) {
                    properties.load(reader);
                }
            } catch (IOException exception) {
                throw new IllegalStateException(
                        "Unable to read Storage Scanner config at " + CONFIG_PATH,
                        exception
                );
            } catch (IllegalArgumentException exception) {
                // Properties.load throws IllegalArgumentException for a malformed Unicode escape;
                // it is wrapped like the I/O failures.
                throw new IllegalStateException(
                        "Storage Scanner config contains malformed properties",
                        exception
                );
            }
        }

        int radius = readRadius(properties);
        Set<ContainerType> containerTypes = readContainerTypes(properties);
        List<StorageBlockPattern> additionalStoragePatterns =
                readStoragePatterns(properties);
        LocateEffectType locateEffectType =
                readLocateEffectType(properties);
        int locateEffectDurationSeconds =
                readLocateEffectDuration(properties);
        Settings loaded =
                new Settings(
                        radius,
                        containerTypes,
                        additionalStoragePatterns,
                        locateEffectType,
                        locateEffectDurationSeconds
                );
        // Write normalized values back immediately, including defaults for
        // keys missing from the file.
        writeConfig(properties, loaded);
        // The fields are assigned only after the write succeeds, so a failed load leaves them
        // unchanged.
        loadedProperties = properties;
        current = loaded;
    }

    public static Settings settings() {
        if (current == null) {
            throw new IllegalStateException(
                    "Storage Scanner config has not been initialized"
            );
        }
        return current;
    }

    public static void update(Settings settings) {
        if (current == null || loadedProperties == null) {
            throw new IllegalStateException(
                    "Storage Scanner config has not been initialized"
            );
        }

        // Writes go to a copy, so a failed write leaves loadedProperties and current as they were.
        Properties updatedProperties = new Properties();
        updatedProperties.putAll(loadedProperties);
        writeConfig(updatedProperties, settings);
        loadedProperties = updatedProperties;
        current = settings;
    }

    private static int readRadius(Properties properties) {
        String rawRadius = properties.getProperty("radius");
        if (rawRadius == null) {
            return ScanLimits.DEFAULT_RADIUS;
        }

        try {
            // Whitespace is trimmed first; for example, " 0 " parses to 0, is clamped to 1 and
            // logs a warning, while "abc" falls back to the default.
            int configuredRadius = Integer.parseInt(rawRadius.trim());
            int boundedRadius =
                    Math.clamp(
                            configuredRadius,
                            1,
                            ScanLimits.MAX_RADIUS
                    );
            if (configuredRadius != boundedRadius) {
                LOGGER.warn(
                        "Configured scan radius {} is outside 1..{}; limiting it to {}",
                        configuredRadius,
                        ScanLimits.MAX_RADIUS,
                        boundedRadius
                );
            }
            return boundedRadius;
        } catch (NumberFormatException exception) {
            LOGGER.warn(
                    "Invalid scan radius '{}'; using the default {}",
                    rawRadius,
                    ScanLimits.DEFAULT_RADIUS
            );
            return ScanLimits.DEFAULT_RADIUS;
        }
    }

    private static Set<ContainerType> readContainerTypes(Properties properties) {
        String rawTypes = properties.getProperty(
                "containerTypes",
                DEFAULT_CONTAINER_TYPES
        );
        EnumSet<ContainerType> containerTypes =
                EnumSet.noneOf(ContainerType.class);
        // The -1 limit keeps trailing empty entries, which are then skipped like other empty
        // entries; for example, "chest, BARREL," yields CHEST and BARREL.
        for (String rawType : rawTypes.split(",", -1)) {
            String normalizedType = rawType.trim().toLowerCase(Locale.ROOT);
            if (normalizedType.isEmpty()) {
                continue;
            }

            try {
                containerTypes.add(
                        ContainerType.fromConfigValue(normalizedType)
                );
            } catch (IllegalArgumentException exception) {
                // Unknown names are logged and skipped one at a time; the rest are kept.
                LOGGER.warn(
                        "Ignoring unsupported container type '{}' in Storage Scanner config",
                        rawType
                );
            }
        }

        // Only a non-blank value that produced no types falls back to chest and barrel, such as
        // "foo". A blank value such as "containerTypes=" gives an empty set without a warning.
        if (!rawTypes.isBlank() && containerTypes.isEmpty()) {
            LOGGER.warn(
                    "No supported container types were configured; restoring chest and barrel defaults"
            );
            containerTypes.add(ContainerType.CHEST);
            containerTypes.add(ContainerType.BARREL);
        }
        return Set.copyOf(containerTypes);
    }

    private static List<StorageBlockPattern> readStoragePatterns(
            Properties properties
    ) {
        String rawPatterns =
                properties.getProperty("additionalStoragePatterns", "");
        try {
            // If parseList throws, the result is an empty list, not the entries that did parse.
            return StorageBlockPattern.parseList(rawPatterns);
        } catch (IllegalArgumentException exception) {
            LOGGER.warn(
                    "Ignoring invalid additional storage block patterns",
                    exception
            );
            return List.of();
        }
    }

    private static LocateEffectType readLocateEffectType(
            Properties properties
    ) {
        String rawType = properties.getProperty(
                "locateEffectType",
                LocateEffectType.HAPPY_VILLAGER.configValue()
        );
        try {
            // Matching happens after trimming and lower-casing, so surrounding spaces and upper
            // case are accepted.
            return LocateEffectType.fromConfigValue(
                    rawType.trim().toLowerCase(Locale.ROOT)
            );
        } catch (IllegalArgumentException exception) {
            LOGGER.warn(
                    "Invalid locate effect type '{}'; using {}",
                    rawType,
                    LocateEffectType.HAPPY_VILLAGER.configValue()
            );
            return LocateEffectType.HAPPY_VILLAGER;
        }
    }

    private static int readLocateEffectDuration(Properties properties) {
        String rawDuration = properties.getProperty(
                "locateEffectDurationSeconds",
                Integer.toString(
                        ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS
                )
        );
        try {
            int configuredDuration = Integer.parseInt(rawDuration.trim());
            // Clamped into the MIN..MAX duration range, with a warning when the value changes; a
            // non-number falls back to the default.
            int boundedDuration = Math.clamp(
                    configuredDuration,
                    ScanLimits.MIN_LOCATE_EFFECT_DURATION_SECONDS,
                    ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS
            );
            if (configuredDuration != boundedDuration) {
                LOGGER.warn(
                        "Configured locate effect duration {} is outside 1..{}; limiting it to {}",
                        configuredDuration,
                        ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS,
                        boundedDuration
                );
            }
            return boundedDuration;
        } catch (NumberFormatException exception) {
            LOGGER.warn(
                    "Invalid locate effect duration '{}'; using the default {}",
                    rawDuration,
                    ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS
            );
            return ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS;
        }
    }

    private static void writeConfig(
            Properties properties,
            Settings settings
    ) {
        properties.setProperty("radius",
                Integer.toString(settings.radius()));
        // Types are written in ContainerType declaration order, not set order, so the same
        // settings always give the same text; an empty set writes an empty value.
        String configuredTypes =
                Arrays.stream(ContainerType.values())
                        .filter(settings.containerTypes()::contains)
                        .map(ContainerType::configValue)
                        .collect(Collectors.joining(","));
        properties.setProperty("containerTypes", configuredTypes);
        properties.setProperty(
                "additionalStoragePatterns",
                settings.patternsText()
        );
        properties.setProperty(
                "locateEffectType",
                settings.locateEffectType().configValue()
        );
        properties.setProperty(
                "locateEffectDurationSeconds",
                Integer.toString(settings.locateEffectDurationSeconds())
        );
        try {
            // Creates the config directory if it does not exist yet.
            Files.createDirectories(CONFIG_PATH.getParent());
            // The file is truncated and rewritten in full in the layout Properties.store produces,
            // so the previous text and key order are not kept.
            try (Writer writer = Files.newBufferedWriter(
                    CONFIG_PATH,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            )) {
                properties.store(writer, "Storage Scanner server scan settings");
            }
        } catch (IOException exception) {
            // Write failures throw from both load and update, so the in-memory state never moves
            // ahead of the file.
            throw new IllegalStateException(
                    "Unable to write Storage Scanner config at " + CONFIG_PATH,
                    exception
            );
        }
    }
}
