package net.minecraft.world.item;

/** Stand-in for the game's "anything that stands for an item". */
public interface ItemLike {
    Item asItem();
}
