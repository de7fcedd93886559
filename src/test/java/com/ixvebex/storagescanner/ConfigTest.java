/*
 * Checks that each loader's config class repairs a properties file when it loads it, keeps keys it
 * does not know, writes updates back and refuses a file that is too large. Each test first points
 * its loader's directory lookup at a fresh game directory. It then passes the shared check method
 * three lambdas: one loads the config, one reads the current radius and one applies a fixed
 * Settings update. check runs three rounds on the same file, so each round's expectations depend
 * on the state the round before it left. stored builds the expected file contents from the
 * defaults plus the overrides a round expects.
 */
package com.ixvebex.storagescanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvebex.storagescanner.fabric.config.StorageScannerConfig;
import com.ixvebex.storagescanner.neoforge.config.StorageScannerNeoForgeConfig;
import com.ixvebex.storagescanner.scan.ContainerType;
import com.ixvebex.storagescanner.scan.LocateEffectType;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.IntSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Each loader's copy of the server config: lenient reading, normalised writing, the size cap. */
@ExtendWith(Sandbox.class)
class ConfigTest {
    @Test
    void fabricConfig() throws IOException {
        // A new temporary directory per test, so a file written by one loader's test can never
        // feed the other's.
        Path dir = Session.newGameDir();
        FabricLoader.setup(dir);
        // The update sets radius 5, barrel only, no extra patterns, the beacon beam and 60
        // seconds, which round two expects as "5", "barrel", "beacon_beam" and "60".
        check(dir, StorageScannerConfig::load, () -> StorageScannerConfig.settings().radius(),
                () -> StorageScannerConfig.update(new StorageScannerConfig.Settings(
                        5, Set.of(ContainerType.BARREL), List.of(), LocateEffectType.BEACON_BEAM, 60)));
    }

    @Test
    void neoForgeConfig() throws IOException {
        Path dir = Session.newGameDir();
        FMLPaths.setup(dir);
        check(dir, StorageScannerNeoForgeConfig::load, () -> StorageScannerNeoForgeConfig.settings().radius(),
                () -> StorageScannerNeoForgeConfig.update(new StorageScannerNeoForgeConfig.Settings(
                        5, Set.of(ContainerType.BARREL), List.of(), LocateEffectType.BEACON_BEAM, 60)));
    }

    private static void check(Path dir, Runnable load, IntSupplier radius, Runnable update) throws IOException {
        Path file = Files.createDirectories(dir.resolve("config")).resolve("storagescanner.properties");
        // Round one: the unparsable radius falls back to 16 and is written back as the default,
        // while the empty containerTypes is kept as written.
        Files.writeString(file, "radius=abc\ncontainerTypes=\n");
        load.run();
        assertEquals(stored("containerTypes", ""), read(file));
        assertEquals(16, radius.getAsInt());

        // Round two: radius 500 is clamped to 128 rather than reset to 16. The unknown type "foo"
        // resets containerTypes to "chest,barrel". The list holding "bad" is dropped as a whole,
        // so even "mod:crate" is lost. The unknown custom key survives the rewrite.
        Files.writeString(file, "radius=500\ncontainerTypes=foo\nadditionalStoragePatterns=mod:crate,bad\ncustom=kept\n");
        load.run();
        assertEquals(stored("radius", "128", "custom", "kept"), read(file));
        assertEquals(128, radius.getAsInt());
        // The update must also keep custom=kept, so a save leaves keys the config does not know in
        // the file.
        update.run();
        assertEquals(stored("radius", "5", "containerTypes", "barrel", "locateEffectType", "beacon_beam",
                "locateEffectDurationSeconds", "60", "custom", "kept"), read(file));

        // Round three: one comment line of 8193 characters is over the size cap, so load throws,
        // and the radius still reads 5, which means a failed load keeps the settings from the last
        // update.
        Files.writeString(file, "#" + "x".repeat(8192));
        assertThrows(IllegalStateException.class, load::run);
        assertEquals(5, radius.getAsInt());
    }

    private static Map<Object, Object> stored(String... changes) {
        Map<Object, Object> expected = new HashMap<>(Map.of("radius", "16", "containerTypes", "chest,barrel",
                "additionalStoragePatterns", "", "locateEffectType", "happy_villager", "locateEffectDurationSeconds", "10"));
        // changes is read as key, value pairs: stored("radius", "5") gives the defaults with
        // radius replaced by "5"; an odd count would index past the end of the array.
        for (int index = 0; index < changes.length; index += 2) {
            expected.put(changes[index], changes[index + 1]);
        }
        return expected;
    }

    /**
     * Comparing a loaded Properties with a map ignores entry order and comments in the written
     * file, because Properties is a Hashtable and map equality compares only entries.
     */
    private static Properties read(Path file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        }
        return properties;
    }
}
