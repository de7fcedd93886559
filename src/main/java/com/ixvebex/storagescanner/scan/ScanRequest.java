/*
 * Bundles a scan radius of 1 to 128 with a result cap of 1 to 64, both checked on construction,
 * and decides which offsets fall inside the scan sphere.
 */
package com.ixvebex.storagescanner.scan;

public record ScanRequest(int radius, int maximumResults) {
    public ScanRequest {
        if (radius < 1 || radius > ScanLimits.MAX_RADIUS) {
            throw new IllegalArgumentException("Scan radius is outside supported bounds");
        }
        if (maximumResults < 1 || maximumResults > ScanLimits.MAX_RESULTS) {
            throw new IllegalArgumentException("Maximum results is outside supported bounds");
        }
    }

    public static ScanRequest defaults() {
        return new ScanRequest(ScanLimits.DEFAULT_RADIUS, ScanLimits.MAX_RESULTS);
    }

    /**
     * The box test rejects far offsets cheaply, and the rest compare squared distance as longs.
     * With radius 2, (1, 1, 1) gives 3 ≤ 4 and is inside, while (2, 1, 0) gives 5 and is outside.
     */
    public boolean containsOffset(int dx, int dy, int dz) {
        if (dx < -radius || dx > radius || dy < -radius || dy > radius || dz < -radius || dz > radius) {
            return false;
        }
        long maximumDistanceSquared = (long) radius * radius;
        long distanceSquared = (long) dx * dx + (long) dy * dy + (long) dz * dz;
        return distanceSquared <= maximumDistanceSquared;
    }
}
