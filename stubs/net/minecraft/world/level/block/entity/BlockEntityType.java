package net.minecraft.world.level.block.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Stand-in for the game's block entity types; a type is known by its registered id. */
public final class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest");
    public static final BlockEntityType<BarrelBlockEntity> BARREL = register("barrel");
    public static final BlockEntityType<BaseContainerBlockEntity> HOPPER = register("hopper");
    public static final BlockEntityType<BlockEntity> BEACON = register("beacon");

    private BlockEntityType() {
    }

    /**
     * Types hold no factory or valid blocks here, unlike the game's.
     */
    private static <T extends BlockEntity> BlockEntityType<T> register(String name) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.withDefaultNamespace(name), new BlockEntityType<>());
    }
}
