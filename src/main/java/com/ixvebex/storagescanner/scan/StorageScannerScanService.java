/*
 * Scans a sphere of block positions around a center in a server level and turns the storage it
 * finds into ContainerResults: chests, with both halves of a double chest merged into one entry,
 * barrels, and other blocks that match a pattern and expose a Container. scan walks the offsets,
 * picks a reader for each block and feeds the builder until the builder refuses a container.
 * handledChestPositions is shared with readChest so the second half of a double chest is not
 * reported again. readContainer copies the occupied slots and drops a whole container when any
 * slot cannot be turned into item data.
 */
package com.ixvebex.storagescanner.scan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StorageScannerScanService {
    private static final Logger LOGGER = LoggerFactory.getLogger("Storage Scanner");

    private StorageScannerScanService() {
    }

    /**
     * Scans without additional storage patterns.
     */
    public static ScanResult scan(ServerLevel level, BlockPos center, int radius, Set<ContainerType> containerTypes) {
        return scan(level, center, radius, containerTypes, List.of());
    }

    public static ScanResult scan(
            ServerLevel level,
            BlockPos center,
            int radius,
            Set<ContainerType> containerTypes,
            List<StorageBlockPattern> additionalStoragePatterns) {
        // ScanRequest checks the radius, so a value outside 1 to 128 throws before any block is
        // read; the result cap here is always 64.
        ScanRequest request = new ScanRequest(radius, ScanLimits.MAX_RESULTS);
        ResourceId dimensionId = ResourceId.parse(level.dimension().identifier().toString());
        ScanResult.Builder builder = new ScanResult.Builder(dimensionId, request);
        // With nothing selected, an empty result with zero visited positions is returned without
        // walking the sphere.
        if (containerTypes.isEmpty() && additionalStoragePatterns.isEmpty()) {
            return builder.build(0);
        }

        Set<BlockPos> handledChestPositions = new HashSet<>();
        int visitedBlockPositions = 0;
        // Offsets run through the cube of side 2r + 1 in x, then y, then z order. With radius 1,
        // only 7 of its 27 offsets (the center and its six face neighbours) lie in the sphere.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (!request.containsOffset(dx, dy, dz)) {
                        continue;
                    }
                    // The count is taken before the bounds and chunk checks, so positions outside
                    // the world's height or in chunks that are not present still add to the
                    // visited total.
                    visitedBlockPositions++;
                    BlockPos position = center.offset(dx, dy, dz);
                    if (!level.isInWorldBounds(position) || !isChunkLoaded(level, position)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(position);
                    ContainerResult container = null;
                    // Branch order matters: a chest whose type is not selected falls through to
                    // the later branches, and matchesAdditionalPattern turns chests and barrels
                    // away, so neither is ever reported as OTHER.
                    if (containerTypes.contains(ContainerType.CHEST) && state.getBlock() instanceof ChestBlock) {
                        // A false add means this position is the partner of a double chest that
                        // was already reported.
                        if (!handledChestPositions.add(position)) {
                            continue;
                        }
                        container = readChest(level, position, state, handledChestPositions);
                    } else if (containerTypes.contains(ContainerType.BARREL) && state.getBlock() instanceof BarrelBlock) {
                        BlockEntity blockEntity = level.getBlockEntity(position);
                        // A barrel block without a barrel block entity yields no result.
                        if (blockEntity instanceof BarrelBlockEntity barrel) {
                            container = readContainer(position, ContainerType.BARREL, false, List.of(barrel));
                        }
                    } else if (matchesAdditionalPattern(state, additionalStoragePatterns)) {
                        BlockEntity blockEntity = level.getBlockEntity(position);
                        if (blockEntity instanceof Container inventory) {
                            container = readContainer(position, ContainerType.OTHER, false, List.of(inventory));
                        }
                    }
                    // The first refused container ends the scan at once; the builder has set
                    // truncated, and the visited count covers only the positions reached so far.
                    if (container != null && !builder.add(container)) {
                        return builder.build(visitedBlockPositions);
                    }
                }
            }
        }
        return builder.build(visitedBlockPositions);
    }

    /**
     * Chests and barrels are excluded whatever the selection, and blocks with no registry key are
     * logged and skipped; any other block matches if any one pattern matches it.
     */
    private static boolean matchesAdditionalPattern(BlockState state, List<StorageBlockPattern> patterns) {
        if (patterns.isEmpty() || state.getBlock() instanceof ChestBlock || state.getBlock() instanceof BarrelBlock) {
            return false;
        }
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (blockId == null) {
            LOGGER.warn("Skipping an unregistered block while matching additional storage patterns");
            return false;
        }
        ResourceId resourceId = ResourceId.parse(blockId.toString());
        return patterns.stream().anyMatch(pattern -> pattern.matches(resourceId));
    }

    /**
     * Returns a single chest as it is. For a double chest, it confirms that the neighbour this
     * block points to is a non-single chest with the same facing that points back, and it returns
     * null if any check fails or either block entity is missing.
     */
    private static ContainerResult readChest(
            ServerLevel level,
            BlockPos position,
            BlockState state,
            Set<BlockPos> handledChestPositions) {
        BlockEntity firstEntity = level.getBlockEntity(position);
        if (!(firstEntity instanceof ChestBlockEntity firstChest)) {
            return null;
        }
        if (state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
            return readContainer(position, ContainerType.CHEST, false, List.of(firstChest));
        }

        BlockPos connectedPosition = position.relative(ChestBlock.getConnectedDirection(state));
        // A partner outside the world or in a chunk that is not present makes the pair unreadable,
        // so null is returned.
        if (!level.isInWorldBounds(connectedPosition) || !isChunkLoaded(level, connectedPosition)) {
            return null;
        }
        BlockState connectedState = level.getBlockState(connectedPosition);
        if (!(connectedState.getBlock() instanceof ChestBlock)
                || connectedState.getValue(ChestBlock.TYPE) == ChestType.SINGLE
                || connectedState.getValue(ChestBlock.FACING) != state.getValue(ChestBlock.FACING)
                || !connectedPosition.relative(ChestBlock.getConnectedDirection(connectedState)).equals(position)) {
            return null;
        }
        BlockEntity secondEntity = level.getBlockEntity(connectedPosition);
        if (!(secondEntity instanceof ChestBlockEntity secondChest)) {
            return null;
        }

        // Marking the partner makes the main loop skip it when it reaches that position.
        handledChestPositions.add(connectedPosition);
        // Inventories go in lower (x, y, z) order, so the item list reads the same whichever half
        // the scan reached first, for example when the other half lies outside the sphere. The
        // reported position stays the half that was reached.
        if (comparePositions(position, connectedPosition) <= 0) {
            return readContainer(position, ContainerType.CHEST, true, List.of(firstChest, secondChest));
        }
        return readContainer(position, ContainerType.CHEST, true, List.of(secondChest, firstChest));
    }

    private static boolean isChunkLoaded(ServerLevel level, BlockPos position) {
        // Converts block coordinates to chunk coordinates with floorDiv, so x = -1 falls in chunk
        // -1 rather than the chunk 0 that truncating division would give.
        return level.hasChunk(Math.floorDiv(position.getX(), 16), Math.floorDiv(position.getZ(), 16));
    }

    /**
     * Orders positions by x, then y, then z, the same order the scan loop follows.
     */
    private static int comparePositions(BlockPos first, BlockPos second) {
        int xComparison = Integer.compare(first.getX(), second.getX());
        if (xComparison != 0) {
            return xComparison;
        }
        int yComparison = Integer.compare(first.getY(), second.getY());
        if (yComparison != 0) {
            return yComparison;
        }
        return Integer.compare(first.getZ(), second.getZ());
    }

    private static ContainerResult readContainer(
            BlockPos position,
            ContainerType type,
            boolean doubleChest,
            List<? extends Container> inventories) {
        // The summed slot count must lie within 0 to 54. Two 27-slot inventories reach exactly 54,
        // while anything larger is logged and the container is skipped.
        int slotCount = inventories.stream().mapToInt(Container::getContainerSize).sum();
        if (slotCount < 0 || slotCount > ScanLimits.MAX_CONTAINER_SLOTS) {
            LOGGER.warn("Skipping {} at {} because it has an unsupported slot count: {}", type.configValue(),
                    position, slotCount);
            return null;
        }

        List<ItemStackData> items = new ArrayList<>(slotCount);
        // Empty slots are left out, so the list has one entry per occupied slot, in inventory
        // order. A null stack, an unregistered item or an IllegalArgumentException while building
        // the item data drops the whole container by returning null.
        for (Container inventory : inventories) {
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (stack == null) {
                    LOGGER.warn("Skipping {} at {} because slot {} returned no item stack", type.configValue(),
                            position, slot);
                    return null;
                }
                if (stack.isEmpty()) {
                    continue;
                }
                Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (itemId == null) {
                    LOGGER.warn("Skipping {} at {} because slot {} has no registered item identifier",
                            type.configValue(), position, slot);
                    return null;
                }
                try {
                    items.add(new ItemStackData(ResourceId.parse(itemId.toString()), stack.getCount()));
                } catch (IllegalArgumentException exception) {
                    LOGGER.warn("Skipping {} at {} because slot {} contains an unsupported stack",
                            type.configValue(), position, slot, exception);
                    return null;
                }
            }
        }
        return new ContainerResult(
                new BlockPosition(position.getX(), position.getY(), position.getZ()),
                type,
                doubleChest,
                items);
    }
}
