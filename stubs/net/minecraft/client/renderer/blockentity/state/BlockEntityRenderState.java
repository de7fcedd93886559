package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Stand-in for what a frame draws of one block entity. */
public class BlockEntityRenderState {
    public BlockPos blockPos;
    public BlockEntityType<?> blockEntityType;
    public int lightCoords;
}
