package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's block entity that holds a fixed number of item slots. */
public class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items;

    public BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos position, BlockState state, int size) {
        super(type, position, state);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Stores it as given; the game also caps the count and marks the entity changed.
        items[slot] = stack;
    }
}
