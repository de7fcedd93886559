/*
 * Client-side rules checked directly, without playing commands through the host. Preference
 * loading ignores invalid values and the background colour cycle wraps around. Grouping merges
 * stacks with equal ids, and the locate effects keep to their timing and to the level they were
 * shown in. Each test reads and changes static client state, which the Sandbox extension resets
 * between tests.
 */
package com.ixvebex.storagescanner.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvebex.storagescanner.Sandbox;
import com.ixvebex.storagescanner.client.ContainerContentsView.StackCount;
import com.ixvebex.storagescanner.scan.BlockPosition;
import com.ixvebex.storagescanner.scan.ItemStackData;
import com.ixvebex.storagescanner.scan.LocateEffectType;
import com.ixvebex.storagescanner.scan.ResourceId;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Sandbox.class)
class ClientRulesTest {
    private static final ResourceId DIAMOND = ResourceId.parse("minecraft:diamond");
    private static final ResourceId STICK = ResourceId.parse("minecraft:stick");

    @Test
    void preferencesIgnoreInvalidValuesAndTheColourCycleWraps() throws IOException {
        Path dir = Files.createTempDirectory("storagescanner-client");
        // The Minecraft instance is built on the temporary directory, and the preferences file
        // below is written in its config folder.
        new Minecraft(dir.toFile());
        Path file = Files.createDirectories(dir.resolve("config")).resolve("storagescanner-client.properties");
        // "maybe" is not a boolean, so grouping falls back to true. "Black" is also ignored and
        // gray is kept, even though "black" is a colour in the cycle, so colour names must match
        // exactly.
        Files.writeString(file, "grouped=maybe\nbackgroundColor=Black\n");
        assertTrue(StorageScannerClientPreferences.isGrouped());
        assertEquals("gray", StorageScannerClientPreferences.backgroundColor());
        // Seven steps from gray, the eighth gives black and the ninth gives white, so the cycle
        // wraps from black to white.
        for (int step = 0; step < 7; step++) {
            StorageScannerClientPreferences.cycleBackgroundColor();
        }
        assertEquals("black", StorageScannerClientPreferences.cycleBackgroundColor());
        assertEquals("white", StorageScannerClientPreferences.cycleBackgroundColor());
    }

    @Test
    void groupingMergesEqualIdsInFirstSeenOrder() {
        List<ItemStackData> contents = List.of(
                new ItemStackData(DIAMOND, 5), new ItemStackData(STICK, 3), new ItemStackData(DIAMOND, 2));
        // Grouped: diamonds 5 + 2 = 7 keep the place of the first diamond stack. Ungrouped, the
        // list is kept as it is.
        assertEquals(List.of(new StackCount(DIAMOND, 7), new StackCount(STICK, 3)),
                ContainerContentsView.create(contents, true));
        assertEquals(List.of(new StackCount(DIAMOND, 5), new StackCount(STICK, 3), new StackCount(DIAMOND, 2)),
                ContainerContentsView.create(contents, false));
    }

    @Test
    void locateMarkerBurstsEveryTenTicksUntilItExpires() {
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        // Fifteen ticks first, so the burst times below are game times and not counts from zero.
        for (int tick = 0; tick < 15; tick++) {
            level.tick();
        }
        // A duration of 1 second, and particles draw no beacon beam.
        StorageScannerLocateEffects.show(level, new BlockPosition(2, 64, 0), LocateEffectType.HAPPY_VILLAGER, 1);
        assertTrue(StorageScannerLocateEffects.activeBeaconBeam(level).isEmpty());
        List<Long> bursts = new ArrayList<>();
        for (int tick = 0; tick < 30; tick++) {
            // Before each tick, records the distinct game times of the particles drawn so far.
            level.takeParticles().stream().map(ClientLevel.Particle::gameTime).distinct().forEach(bursts::add);
            level.tick();
            StorageScannerLocateEffects.tick(level);
        }
        // One burst at tick 15 when shown and one at 25, with none by 35, so a 1-second marker
        // lasts 20 ticks.
        assertEquals(List.of(15L, 25L), bursts);

        StorageScannerLocateEffects.show(level, new BlockPosition(2, 64, 0), LocateEffectType.BEACON_BEAM, 60);
        assertTrue(StorageScannerLocateEffects.activeBeaconBeam(level).isPresent());
        // The beam is reported only for the level it was shown in.
        assertTrue(StorageScannerLocateEffects.activeBeaconBeam(new ClientLevel(Level.OVERWORLD)).isEmpty());
        // Asking about another level cleared the marker, so the original level no longer reports
        // it either.
        assertTrue(StorageScannerLocateEffects.activeBeaconBeam(level).isEmpty());
    }
}
