package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Stand-in for the game's blocks: air, the chest, the barrel, the hopper (a five-slot container) and stone. */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Map.of(), null));
    public static final Block STONE = register("stone", new Block(Map.of(), null));
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block BARREL = register("barrel", new BarrelBlock());
    /**
     * A plain block here, not the game's hopper block class; only these five blocks exist.
     */
    public static final Block HOPPER = register("hopper", new Block(Map.of(),
            (position, state) -> new BaseContainerBlockEntity(BlockEntityType.HOPPER, position, state, 5)));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
