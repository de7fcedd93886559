/*
 * Holds the shared bounds that requests, results, payloads and the scan service check against; the
 * class cannot be instantiated.
 */
package com.ixvebex.storagescanner.scan;

public final class ScanLimits {
    public static final int DEFAULT_RADIUS = 16;
    public static final int MAX_RADIUS = 128;
    public static final int MAX_RESULTS = 64;
    public static final int USE_COOLDOWN_TICKS = 20;
    public static final int MAX_CONTAINER_SLOTS = 54;
    public static final int MAX_ITEM_COUNT = 99;
    public static final int MAX_RESOURCE_ID_LENGTH = 256;
    public static final int MAX_STORAGE_PATTERNS_LENGTH = 1024;
    public static final int MAX_STORAGE_PATTERN_COUNT = 32;
    public static final int MIN_LOCATE_EFFECT_DURATION_SECONDS = 1;
    public static final int MAX_LOCATE_EFFECT_DURATION_SECONDS = 60;
    public static final int DEFAULT_LOCATE_EFFECT_DURATION_SECONDS = 10;
    public static final int MAX_HORIZONTAL_COORDINATE = 30_000_000;
    public static final int MAX_VERTICAL_COORDINATE = 4_096;
    /**
     * Equals 257 cubed, the cube of side 2 × 128 + 1 around the center, which bounds the in-sphere
     * positions a scan at maximum radius can count.
     */
    public static final int MAX_BLOCK_POSITIONS = 16_974_593;

    private ScanLimits() {
    }
}
