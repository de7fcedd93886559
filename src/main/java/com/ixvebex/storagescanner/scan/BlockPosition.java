/*
 * Holds block coordinates and refuses any x or z outside plus or minus the horizontal limit, and
 * any y outside plus or minus the vertical limit, with both bounds inclusive.
 */
package com.ixvebex.storagescanner.scan;

/** Platform-free block coordinates. */
public record BlockPosition(int x, int y, int z) {
	public BlockPosition {
		if (x < -ScanLimits.MAX_HORIZONTAL_COORDINATE || x > ScanLimits.MAX_HORIZONTAL_COORDINATE
				|| z < -ScanLimits.MAX_HORIZONTAL_COORDINATE || z > ScanLimits.MAX_HORIZONTAL_COORDINATE
				|| y < -ScanLimits.MAX_VERTICAL_COORDINATE || y > ScanLimits.MAX_VERTICAL_COORDINATE) {
			throw new IllegalArgumentException("Block position is outside supported world bounds");
		}
	}
}
