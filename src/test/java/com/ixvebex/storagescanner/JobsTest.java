package com.ixvebex.storagescanner;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** One short test a job, played on the host from the mod's real start. */
@ExtendWith(Sandbox.class)
class JobsTest {
    @Test
    void scanOnFabric() {
        Session game = new Session("fabric");
        String shown = game.play("place minecraft:chest 2 64 0 minecraft:diamond*5", "give main storagescanner:storage_scanner", "use");
        assertTrue(shown.contains("Found 1 containers within 16 blocks"), shown);
        assertTrue(shown.contains("[item minecraft:diamond x5]"), shown);
    }
}
