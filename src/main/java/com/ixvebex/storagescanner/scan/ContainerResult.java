/*
 * Describes one storage block found by a scan: its position, its type, whether it is a double
 * chest, and an unmodifiable copy of its contents.
 */
package com.ixvebex.storagescanner.scan;

import java.util.List;
import java.util.Objects;

/** Storage found by a scan. */
public record ContainerResult(
		BlockPosition position,
		ContainerType type,
		boolean doubleChest,
		List<ItemStackData> contents) {
	public ContainerResult {
		Objects.requireNonNull(position, "position");
		Objects.requireNonNull(type, "type");
		if (doubleChest && type != ContainerType.CHEST) {
			throw new IllegalArgumentException("Only chests can be double chests");
		}
		// The size check runs on the copy, so later changes to the caller's list cannot exceed the
		// slot limit.
		contents = List.copyOf(Objects.requireNonNull(contents, "contents"));
		if (contents.size() > ScanLimits.MAX_CONTAINER_SLOTS) {
			throw new IllegalArgumentException("Container has more slots than supported");
		}
	}
}
