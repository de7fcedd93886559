package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's chest contents: 27 slots a half. */
public class ChestBlockEntity extends BaseContainerBlockEntity {
    public ChestBlockEntity(BlockPos position, BlockState state) {
        super(BlockEntityType.CHEST, position, state, 27);
    }
}
