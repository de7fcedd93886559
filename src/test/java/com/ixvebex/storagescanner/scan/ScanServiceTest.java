/*
 * Runs StorageScannerScanService.scan over a sandbox ServerLevel holding chests, barrels, hoppers
 * and a block registered by the test, then compares the containers it lists. The tests cover
 * double chests merged into one entry, containers skipped for an unloaded chunk or too many slots,
 * the 64-container cap, and how patterns combine with the enabled types. The constructor
 * bootstraps the game's registries before it builds the level and a player in it. JUnit makes a
 * new instance for each test method, so each test gets its own level. The helpers place and fill
 * blocks on the y=64 layer of CENTER and return only the container list.
 */
package com.ixvebex.storagescanner.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ixvebex.storagescanner.Sandbox;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Sandbox.class)
class ScanServiceTest {
    /**
     * Every helper places at y=64, so each block's offset from CENTER is just its x and z.
     */
    private static final BlockPos CENTER = new BlockPos(0, 64, 0);
    private static final Set<ContainerType> ALL = Set.of(ContainerType.CHEST, ContainerType.BARREL);

    private final ServerLevel level;
    private final ServerPlayer player;

    ScanServiceTest() {
        // Must run before the level or any Blocks or Items constant is used, since it registers
        // the game's content.
        Bootstrap.bootStrap();
        level = new ServerLevel(Level.OVERWORLD);
        player = new ServerPlayer(level, new ItemCooldowns());
    }

    private void chest(int x, int z, Direction facing, ChestType type) {
        level.setBlock(new BlockPos(x, 64, z), Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, facing).setValue(ChestBlock.TYPE, type));
    }

    private void put(int x, int z, int slot, ItemStack stack) {
        ((Container) level.getBlockEntity(new BlockPos(x, 64, z))).setItem(slot, stack);
    }

    private List<ContainerResult> scan(int radius, Set<ContainerType> types, String patterns) {
        return StorageScannerScanService.scan(level, CENTER, radius, types, StorageBlockPattern.parseList(patterns))
                .containers();
    }

    private static ItemStackData item(String id, int count) {
        return new ItemStackData(ResourceId.parse(id), count);
    }

    @Test
    void doubleChestIsReportedOnceFromEitherHalfWithItemsInPositionOrder() {
        // The NORTH and SOUTH pairs swap which half is LEFT and which is RIGHT, so the merge is
        // tested from either half. The EAST pair joins along z instead of x.
        chest(1, 0, Direction.NORTH, ChestType.LEFT);
        chest(2, 0, Direction.NORTH, ChestType.RIGHT);
        chest(1, 2, Direction.SOUTH, ChestType.RIGHT);
        chest(2, 2, Direction.SOUTH, ChestType.LEFT);
        chest(-2, -1, Direction.EAST, ChestType.LEFT);
        chest(-2, 0, Direction.EAST, ChestType.RIGHT);
        // Diamonds sit in the last slot of the x=1 half and iron in the first slot of the x=2
        // half, yet the expected list puts diamonds first. Items follow the halves' position
        // order, not slot numbers, and the same holds for coal (slot 4, z=-1) before bread (slot
        // 0, z=0).
        for (int z : new int[] {0, 2}) {
            put(1, z, 26, new ItemStack(Items.DIAMOND, 3));
            put(2, z, 0, new ItemStack(Items.IRON_INGOT, 2));
        }
        put(-2, -1, 4, new ItemStack(Items.COAL, 1));
        put(-2, 0, 0, new ItemStack(Items.BREAD, 5));
        List<ItemStackData> xOrder = List.of(item("minecraft:diamond", 3), item("minecraft:iron_ingot", 2));
        // Each pair appears once, at the half with the lower x or z, and has doubleChest set to
        // true.
        assertEquals(List.of(
                new ContainerResult(new BlockPosition(-2, 64, -1), ContainerType.CHEST, true,
                        List.of(item("minecraft:coal", 1), item("minecraft:bread", 5))),
                new ContainerResult(new BlockPosition(1, 64, 0), ContainerType.CHEST, true, xOrder),
                new ContainerResult(new BlockPosition(1, 64, 2), ContainerType.CHEST, true, xOrder)),
                scan(4, ALL, ""));
    }

    @Test
    void halvesThatDoNotPointAtEachOtherAreNoDoubleChest() {
        // At z=0 both halves claim LEFT, and at z=2 the halves face different ways, so neither
        // pair forms a double chest.
        chest(1, 0, Direction.NORTH, ChestType.LEFT);
        chest(2, 0, Direction.NORTH, ChestType.LEFT);
        chest(1, 2, Direction.NORTH, ChestType.LEFT);
        chest(2, 2, Direction.SOUTH, ChestType.LEFT);
        List<ContainerResult> found = scan(4, ALL, "");
        assertFalse(found.stream().anyMatch(ContainerResult::doubleChest), found::toString);
    }

    @Test
    void skipsContainersInUnloadedChunksAndWithMoreThan54Slots() {
        // The entity built here has 60 slots, more than the 54 the test name allows, so the block
        // must be dropped even though a pattern names it.
        Block big = Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("test", "big"),
                new Block(Map.of(), (pos, state) -> new BaseContainerBlockEntity(BlockEntityType.HOPPER, pos, state, 60)));
        player.setPos(new Vec3(100, 64, 0));
        chest(0, 0, Direction.NORTH, ChestType.SINGLE);
        // This chest at x=-1 lies in chunk -1, while the other blocks lie in chunk 0, and the
        // expected list leaves it out as unloaded.
        chest(-1, 0, Direction.NORTH, ChestType.SINGLE);
        level.setBlock(new BlockPos(1, 64, 0), big.defaultBlockState());
        level.setBlock(new BlockPos(0, 64, 1), Blocks.HOPPER.defaultBlockState());
        List<ContainerResult> found = scan(2, ALL, "test:big,minecraft:hopper");
        // Only the loaded single chest and the hopper, which the pattern list admits, remain.
        assertEquals(List.of(new BlockPosition(0, 64, 0), new BlockPosition(0, 64, 1)),
                found.stream().map(ContainerResult::position).toList());
    }

    @Test
    void the65thContainerTruncatesAndEndsTheScan() {
        for (int index = 0; index < 64; index++) {
            // x runs from -6 to 6 and z from -2 to 2. Sixty-four chests fill the rows z=-2 to 1
            // (52 chests) and x=-6 to 5 of row z=2. The farthest, at (6,1), has squared distance
            // 37, which is within 49.
            chest(index % 13 - 6, index / 13 - 2, Direction.NORTH, ChestType.SINGLE);
        }
        ScanResult full = StorageScannerScanService.scan(level, CENTER, 7, ALL);
        assertEquals(64, full.containers().size());
        assertFalse(full.truncated());
        // (6,3) has squared distance 45, inside radius 7, so it becomes the 65th container.
        chest(6, 3, Direction.NORTH, ChestType.SINGLE);
        ScanResult truncated = StorageScannerScanService.scan(level, CENTER, 7, ALL);
        // The kept 64 match the full scan, and visiting fewer positions shows the scan stopped at
        // the 65th instead of finishing the cube.
        assertEquals(full.containers(), truncated.containers());
        assertTrue(truncated.truncated());
        assertTrue(truncated.blockPositionsVisited() < full.blockPositionsVisited());
    }

    @Test
    void patternsNeverMatchChestsOrBarrelsAndDisabledTypesAreNotListed() {
        chest(1, 0, Direction.NORTH, ChestType.SINGLE);
        level.setBlock(new BlockPos(2, 64, 0), Blocks.BARREL.defaultBlockState());
        level.setBlock(new BlockPos(3, 64, 0), Blocks.HOPPER.defaultBlockState());
        String patterns = "minecraft:chest,minecraft:barrel,minecraft:hopper";
        // Naming chest and barrel as patterns does not list a type that is switched off, while the
        // hopper, admitted only by its pattern, is typed OTHER.
        assertEquals(List.of(ContainerType.BARREL, ContainerType.OTHER),
                scan(4, Set.of(ContainerType.BARREL), patterns).stream().map(ContainerResult::type).toList());
        assertEquals(List.of(ContainerType.CHEST, ContainerType.OTHER),
                scan(4, Set.of(ContainerType.CHEST), patterns).stream().map(ContainerResult::type).toList());
    }
}
