/*
 * Checks StorageBlockPattern parsing and matching: how a comma list is normalized, which malformed
 * entries are rejected, the 32-entry and 1024-character limits, and exact, prefix and suffix
 * wildcard matches that stay inside their own namespace.
 */
package com.ixvebex.storagescanner.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StorageBlockPatternTest {
    @Test
    void parseListSkipsBlanksDropsDuplicatesInOrderAndLowercases() {
        // Entries are trimmed and lowercased, empty ones between commas vanish, and the repeated
        // mod:crate keeps its first position.
        assertEquals("mod:crate,mod:b*", StorageBlockPattern.normalizeList(" Mod:Crate ,,mod:b*, mod:crate,"));
    }

    @Test
    void parseListRejectsBadSeparatorsAndWildcards() {
        // These fail for a missing colon, an empty namespace, an empty path, two colons and two
        // wildcards. Since case is folded, only the '!' rejects the last entry.
        for (String bad : List.of("crate", ":crate", "mod:", "a:b:c", "mod:a*b*", "mod:Crate!")) {
            assertThrows(IllegalArgumentException.class, () -> StorageBlockPattern.parseList(bad), bad);
        }
    }

    @Test
    void parseListHoldsTheEntryAndLengthLimits() {
        // Thirty-two copies are accepted and collapse to one pattern, but thirty-three throw. The
        // limit counts raw entries, so blanks and duplicates still count.
        assertEquals(List.of(StorageBlockPattern.parseList("m:a").getFirst()),
                StorageBlockPattern.parseList("m:a,".repeat(31) + "m:a"));
        assertThrows(IllegalArgumentException.class, () -> StorageBlockPattern.parseList("m:a,".repeat(32) + "m:a"));
        // Trailing blanks count toward the 32 entries.
        assertThrows(IllegalArgumentException.class, () -> StorageBlockPattern.parseList("m:a" + ",".repeat(32)));
        // A blank string yields no patterns, but 1025 spaces throw, so the length limit applies to
        // the raw text before trimming.
        assertEquals(List.of(), StorageBlockPattern.parseList(" ".repeat(1024)));
        assertThrows(IllegalArgumentException.class, () -> StorageBlockPattern.parseList(" ".repeat(1025)));
    }

    @Test
    void matchesExactPathsWildcardsAndOnlyItsNamespace() {
        StorageBlockPattern exact = StorageBlockPattern.parseList("mod:crate").getFirst();
        StorageBlockPattern suffix = StorageBlockPattern.parseList("mod:*_crate").getFirst();
        StorageBlockPattern prefix = StorageBlockPattern.parseList("mod:crate_*").getFirst();
        assertTrue(exact.matches(ResourceId.parse("mod:crate")));
        assertFalse(exact.matches(ResourceId.parse("mod:crates")));
        assertTrue(suffix.matches(ResourceId.parse("mod:oak_crate")));
        assertTrue(suffix.matches(ResourceId.parse("mod:_crate")));
        assertFalse(suffix.matches(ResourceId.parse("mod:oak_crates")));
        assertTrue(prefix.matches(ResourceId.parse("mod:crate_big")));
        assertFalse(prefix.matches(ResourceId.parse("other:crate_big")));
        // Prefix ab and suffix ba would have to share the middle b of aba. A match needs a path at
        // least as long as both parts together.
        assertFalse(StorageBlockPattern.parseList("mod:ab*ba").getFirst().matches(ResourceId.parse("mod:aba")));
    }
}
