package net.minecraft.world;

/** Stand-in for the game's hands. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
