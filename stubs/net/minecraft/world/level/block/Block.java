package net.minecraft.world.level.block;

import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** Stand-in for the game's block: its default state and, for container blocks, the block entity it makes. */
public class Block {
    private final BlockState defaultState;
    private final BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory;

    public Block(Map<EnumProperty<?>, Enum<?>> defaultValues, BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory) {
        this.defaultState = new BlockState(this, defaultValues);
        this.blockEntityFactory = blockEntityFactory;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** Null for a block without a block entity. */
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return blockEntityFactory == null ? null : blockEntityFactory.apply(position, state);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
