package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;

/** Stand-in for NeoForge's handle to an item that its deferred register creates later. */
public final class DeferredItem<T extends Item> implements Supplier<T>, ItemLike {
    private final String name;
    private T value;

    DeferredItem(String name) {
        this.name = name;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        // Returns only what bind set; NeoForge looks the value up in its registry.
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + name);
        }
        return value;
    }

    @Override
    public Item asItem() {
        return get();
    }
}
