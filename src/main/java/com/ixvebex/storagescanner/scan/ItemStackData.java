/*
 * Pairs an item identifier with a stack count between 1 and the item count limit, both inclusive.
 */
package com.ixvebex.storagescanner.scan;

import java.util.Objects;

/** Platform-free serialization representation of an item stack. */
public record ItemStackData(ResourceId itemId, int count) {
	public ItemStackData {
		Objects.requireNonNull(itemId, "itemId");
		if (count < 1 || count > ScanLimits.MAX_ITEM_COUNT) {
			throw new IllegalArgumentException("Item count is outside supported bounds");
		}
	}
}
