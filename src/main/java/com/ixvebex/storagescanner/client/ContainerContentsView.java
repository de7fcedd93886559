package com.ixvebex.storagescanner.client;

import com.ixvebex.storagescanner.scan.ItemStackData;
import com.ixvebex.storagescanner.scan.ResourceId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Converts raw container contents into display stacks. */
public final class ContainerContentsView {
    private ContainerContentsView() {}

    /**
     * When grouped, combines equal item identifiers while preserving first-seen order;
     * otherwise keeps one display stack per raw stack.
     */
    public static List<StackCount> create(List<ItemStackData> contents, boolean grouped) {
        // Ungrouped output keeps one entry per raw stack in input order. A raw stack with a count
        // below 1 makes StackCount throw.
        if (!grouped) {
            return contents.stream()
                    .map(stack -> new StackCount(stack.itemId(), stack.count()))
                    .toList();
        }

        Map<ResourceId, Integer> groupedCounts = new LinkedHashMap<>();
        for (ItemStackData stack : contents) {
            // Math::addExact throws ArithmeticException if the summed count passes
            // Integer.MAX_VALUE instead of wrapping. For example, two stacks of 64 with the same
            // identifier become one entry of 128.
            groupedCounts.merge(stack.itemId(), stack.count(), Math::addExact);
        }

        List<StackCount> groupedContents = new ArrayList<>(groupedCounts.size());
        groupedCounts.forEach((itemId, count) -> groupedContents.add(new StackCount(itemId, count)));
        // The grouped result is unmodifiable, like the toList() result of the ungrouped path.
        return List.copyOf(groupedContents);
    }

    /** A display stack after optional grouping. */
    public record StackCount(ResourceId itemId, int count) {
        public StackCount {
            // Grouping can only raise counts, so this check fails only for a raw stack with no
            // item or a count below 1.
            if (itemId == null || count < 1) {
                throw new IllegalArgumentException("Display stack must contain an item and a positive count");
            }
        }
    }
}
