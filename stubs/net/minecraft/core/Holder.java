package net.minecraft.core;

/** Stand-in for the game's holder of a registered value. */
public interface Holder<T> {
    T value();

    record Reference<T>(T value) implements Holder<T> {
    }
}
