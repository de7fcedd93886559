/*
 * Scans block offsets around a centre position in a server level for chests and barrels and
 * gathers their non-empty item stacks into a ScanResult. scan walks each offset the request
 * accepts, skips positions outside the world or in chunks that are not loaded, and sends chest
 * blocks to readChest and barrel blocks to readContainer. readChest joins the two halves of a
 * double chest and records both positions in a set it shares with scan, so the partner is not read
 * a second time. readContainer turns one or two inventories into a ContainerResult and drops the
 * whole container when any slot cannot be read.
 */
package com.ixvebex.storagescanner.fabric.scan;

import com.ixvebex.storagescanner.fabric.config.StorageScannerConfig;
import com.ixvebex.storagescanner.scan.BlockPosition;
import com.ixvebex.storagescanner.scan.ContainerResult;
import com.ixvebex.storagescanner.scan.ContainerType;
import com.ixvebex.storagescanner.scan.ItemStackData;
import com.ixvebex.storagescanner.scan.ResourceId;
import com.ixvebex.storagescanner.scan.ScanLimits;
import com.ixvebex.storagescanner.scan.ScanRequest;
import com.ixvebex.storagescanner.scan.ScanResult;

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

    /**
     * Private so the class, which has only static methods, cannot be instantiated.
     */
    private StorageScannerScanService() {
    }

    /**
     * Returns whatever was gathered, with the number of visited offsets, as soon as the builder's
     * add reports false, so later positions are never examined.
     */
    public static ScanResult scan(
            ServerLevel level,
            BlockPos center,
            StorageScannerConfig.Settings settings
    ) {
        ScanRequest request = settings.request();
        ScanResult.Builder result = new ScanResult.Builder(
                ResourceId.parse(level.dimension().identifier().toString()),
                request
        );

        // With no container types enabled, no position is visited and the result reports a count
        // of 0.
        if (settings.containerTypes().isEmpty()) {
            return result.build(0);
        }

        // Shared with readChest, which adds a double chest's partner here so the outer loop skips
        // it.
        Set<BlockPos> handledChestHalves = new HashSet<>();
        int radius = request.radius();
        // Counts every offset the request accepts, including those later skipped for world bounds
        // or unloaded chunks.
        int visitedPositions = 0;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // The loops cover a cube from -radius to radius on each axis, so radius 2
                    // gives 5 * 5 * 5 = 125 candidates, and only those that containsOffset accepts
                    // go on from here.
                    if (!request.containsOffset(x, y, z)) {
                        continue;
                    }

                    visitedPositions++;
                    BlockPos position = center.offset(x, y, z);
                    // Checked before getBlockState so that the scan reads only chunks that are
                    // already present.
                    if (!level.isInWorldBounds(position) || !isChunkLoaded(level, position)) {
                        continue;
                    }

                    BlockState state = level.getBlockState(position);
                    ContainerResult containerResult = null;

                    // The position is marked handled before it is read, so it stays marked even
                    // when readChest returns null.
                    if (settings.containerTypes().contains(ContainerType.CHEST)
                            && state.getBlock() instanceof ChestBlock) {
                        // Skip the second half of a double chest that was already read with its partner
                        if (!handledChestHalves.add(position)) {
                            continue;
                        }
                        containerResult = readChest(level, position, state, handledChestHalves);
                    } else if (settings.containerTypes().contains(ContainerType.BARREL)
                            && state.getBlock() instanceof BarrelBlock) {
                        BlockEntity blockEntity = level.getBlockEntity(position);
                        // A barrel block without a barrel block entity yields no result.
                        if (blockEntity instanceof BarrelBlockEntity barrel) {
                            containerResult = readContainer(position, ContainerType.BARREL, List.of(barrel));
                        }
                    }

                    // A null result, whether from a skipped or an unreadable container, is ignored
                    // and does not stop the scan.
                    if (containerResult != null && !result.add(containerResult)) {
                        return result.build(visitedPositions);
                    }
                }
            }
        }

        return result.build(visitedPositions);
    }

    /**
     * Returns null when this half has no chest block entity, or when its partner is out of bounds,
     * in an unloaded chunk or not a matching chest.
     */
    private static ContainerResult readChest(
            ServerLevel level,
            BlockPos position,
            BlockState state,
            Set<BlockPos> handledChestHalves
    ) {
        BlockEntity blockEntity = level.getBlockEntity(position);
        if (!(blockEntity instanceof ChestBlockEntity chest)) {
            return null;
        }

        if (state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
            return readContainer(position, ContainerType.CHEST, List.of(chest));
        }

        // The connected direction from this half's block state points to the other half.
        BlockPos partnerPosition = position.relative(ChestBlock.getConnectedDirection(state));
        if (!level.isInWorldBounds(partnerPosition) || !isChunkLoaded(level, partnerPosition)) {
            return null;
        }

        BlockState partnerState = level.getBlockState(partnerPosition);
        // Both halves must be non-single chests that face the same way and point at each other,
        // which keeps two unrelated neighbouring chests from being merged.
        boolean matchingPartner = partnerState.getBlock() instanceof ChestBlock
                && partnerState.getValue(ChestBlock.TYPE) != ChestType.SINGLE
                && partnerState.getValue(ChestBlock.FACING) == state.getValue(ChestBlock.FACING)
                && partnerPosition.relative(ChestBlock.getConnectedDirection(partnerState)).equals(position);
        if (!matchingPartner) {
            return null;
        }

        BlockEntity partnerBlockEntity = level.getBlockEntity(partnerPosition);
        if (!(partnerBlockEntity instanceof ChestBlockEntity partnerChest)) {
            return null;
        }

        // Marked here, once the pair is confirmed, so that scan will skip the partner when its
        // loop reaches it.
        handledChestHalves.add(partnerPosition);
        // Order the halves by position so the combined contents are stable
        if (comparePositions(position, partnerPosition) <= 0) {
            // The reported position is always the half being scanned, while only the order of the
            // contents follows comparePositions; at (5,64,3) with a partner at (4,64,3), the
            // partner's slots come first and the result is still placed at (5,64,3).
            return readContainer(position, ContainerType.CHEST, List.of(chest, partnerChest));
        }
        return readContainer(position, ContainerType.CHEST, List.of(partnerChest, chest));
    }

    private static boolean isChunkLoaded(ServerLevel level, BlockPos position) {
        // Converts block coordinates to chunk coordinates with floorDiv, so x = -1 maps to chunk
        // -1, while plain division would give 0.
        return level.hasChunk(Math.floorDiv(position.getX(), 16), Math.floorDiv(position.getZ(), 16));
    }

    /**
     * Orders positions by x, then y, then z.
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
            List<? extends Container> inventories
    ) {
        // A negative total, as an int overflow of the sum would give, or a total above
        // MAX_CONTAINER_SLOTS makes the container be skipped with a warning.
        int slotCount = inventories.stream()
                .mapToInt(Container::getContainerSize)
                .sum();
        if (slotCount < 0 || slotCount > ScanLimits.MAX_CONTAINER_SLOTS) {
            LOGGER.warn(
                    "Skipping {} at {} because it has an unsupported slot count: {}",
                    type.configValue(),
                    position,
                    slotCount
            );
            return null;
        }

        // Sized for every slot, though only occupied slots are added and no slot indices are kept.
        List<ItemStackData> contents = new ArrayList<>(slotCount);
        for (Container inventory : inventories) {
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                // A null slot discards the whole container instead of only that slot.
                if (stack == null) {
                    LOGGER.warn(
                            "Skipping {} at {} because slot {} returned no item stack",
                            type.configValue(),
                            position,
                            slot
                    );
                    return null;
                }
                if (stack.isEmpty()) {
                    continue;
                }

                Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (itemId == null) {
                    LOGGER.warn(
                            "Skipping {} at {} because slot {} has no registered item identifier",
                            type.configValue(),
                            position,
                            slot
                    );
                    return null;
                }

                // An IllegalArgumentException thrown while building the item identifier or the
                // stack data is logged and discards the whole container.
                try {
                    contents.add(new ItemStackData(ResourceId.parse(itemId.toString()), stack.getCount()));
                } catch (IllegalArgumentException exception) {
                    LOGGER.warn(
                            "Skipping {} at {} because slot {} contains an unsupported stack",
                            type.configValue(),
                            position,
                            slot,
                            exception
                    );
                    return null;
                }
            }
        }

        // A container counts as double whenever more than one inventory was read, which only
        // happens for a matched pair of chest halves.
        return new ContainerResult(
                new BlockPosition(position.getX(), position.getY(), position.getZ()),
                type,
                inventories.size() > 1,
                contents
        );
    }
}
