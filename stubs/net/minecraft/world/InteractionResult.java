package net.minecraft.world;

/** Stand-in for the game's result of using an item: PASS lets the next handler act. */
public enum InteractionResult {
    SUCCESS,
    PASS,
    FAIL
}
