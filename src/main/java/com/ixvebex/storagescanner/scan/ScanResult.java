/*
 * Holds an immutable scan outcome: the dimension, the request, up to maximumResults containers, a
 * truncation flag and how many positions were visited. Builder gathers containers during a scan,
 * and build() hands them to the validating constructor.
 */
package com.ixvebex.storagescanner.scan;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public record ScanResult(
        ResourceId dimensionId,
        ScanRequest request,
        List<ContainerResult> containers,
        boolean truncated,
        int blockPositionsVisited) {
    public ScanResult {
        Objects.requireNonNull(dimensionId, "dimensionId");
        Objects.requireNonNull(request, "request");
        // The copy detaches the record from the builder's list, so later adds do not change a
        // built result.
        containers = List.copyOf(Objects.requireNonNull(containers, "containers"));
        if (containers.size() > request.maximumResults()) {
            throw new IllegalArgumentException("Scan result exceeds its configured maximum");
        }
        if (blockPositionsVisited < 0 || blockPositionsVisited > ScanLimits.MAX_BLOCK_POSITIONS) {
            throw new IllegalArgumentException("Visited block position count is outside supported bounds");
        }
    }

    public static final class Builder {
        private final ResourceId dimensionId;
        private final ScanRequest request;
        private final List<ContainerResult> containers = new ArrayList<>();
        private boolean truncated;

        public Builder(ResourceId dimensionId, ScanRequest request) {
            this.dimensionId = Objects.requireNonNull(dimensionId, "dimensionId");
            this.request = Objects.requireNonNull(request, "request");
        }

        public boolean add(ContainerResult container) {
            Objects.requireNonNull(container, "container");
            // Once the list is full, a further container is refused and marks the result
            // truncated. With a cap of 64 the 65th add returns false, while exactly 64 finds leave
            // truncated false.
            if (containers.size() >= request.maximumResults()) {
                truncated = true;
                return false;
            }
            containers.add(container);
            return true;
        }

        public ScanResult build(int blockPositionsVisited) {
            return new ScanResult(dimensionId, request, containers, truncated, blockPositionsVisited);
        }
    }
}
