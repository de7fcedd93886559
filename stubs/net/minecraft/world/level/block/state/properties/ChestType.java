package net.minecraft.world.level.block.state.properties;

/** Stand-in for the game's chest halves: a single chest, or the left or right half of a double one. */
public enum ChestType {
    SINGLE,
    LEFT,
    RIGHT
}
