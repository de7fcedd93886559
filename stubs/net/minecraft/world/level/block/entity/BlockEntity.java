package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's block entity: the data that stands with a block at its position. */
public class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos position;
    private final BlockState state;

    public BlockEntity(BlockEntityType<?> type, BlockPos position, BlockState state) {
        this.type = type;
        this.position = position;
        this.state = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return position;
    }

    public BlockState getBlockState() {
        return state;
    }
}
