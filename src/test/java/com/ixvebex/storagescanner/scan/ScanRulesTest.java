/*
 * Checks two scan rules without a level: which offsets a radius-2 ScanRequest counts as inside,
 * and how ScanResult.Builder caps its list at 64 containers and flags truncation.
 */
package com.ixvebex.storagescanner.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ScanRulesTest {
    @Test
    void containsOffsetIsTheInclusiveSphereInsideTheCube() {
        ScanRequest request = new ScanRequest(2, 64);
        // Radius 2 allows squared distance up to 4: (1,1,1) gives 3 and (0,-2,0) gives exactly 4,
        // so both pass; (2,1,0) gives 5 and the cube corner (2,2,2) gives 12, so both fail, as
        // must the MAX_VALUE offset.
        assertTrue(request.containsOffset(1, 1, 1));
        assertFalse(request.containsOffset(2, 1, 0));
        assertTrue(request.containsOffset(0, -2, 0));
        assertFalse(request.containsOffset(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE));
        assertFalse(request.containsOffset(2, 2, 2));
    }

    @Test
    void builderTruncatesAtTheMaximumAndEachBuildKeepsItsOwnList() {
        ScanResult.Builder builder = new ScanResult.Builder(ResourceId.parse("minecraft:overworld"), ScanRequest.defaults());
        ContainerResult chest = new ContainerResult(new BlockPosition(1, 2, 3), ContainerType.CHEST, false, List.of());
        assertTrue(builder.add(chest));
        // first is built after one add, so adds 2 to 64 succeed, the 65th is refused, and first
        // must still hold only its one container.
        ScanResult first = builder.build(7);
        for (int added = 2; added <= 64; added++) {
            assertTrue(builder.add(chest), "add " + added);
        }
        assertFalse(builder.add(chest));
        ScanResult second = builder.build(9);
        assertEquals(1, first.containers().size());
        assertFalse(first.truncated());
        assertEquals(64, second.containers().size());
        assertTrue(second.truncated());
        assertEquals(second, builder.build(9));
    }
}
