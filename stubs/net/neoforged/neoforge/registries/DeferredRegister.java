package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

/** Stand-in for NeoForge's deferred register: entries are created when the registry's RegisterEvent fires. */
public abstract class DeferredRegister<T> {
    protected final String namespace;

    protected DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public void register(IEventBus modBus) {
        // Can be called again here; NeoForge throws on a second bus.
        modBus.addListener(RegisterEvent.class, this::addEntries);
    }

    protected abstract void addEntries(RegisterEvent event);

    public static final class Items extends DeferredRegister<Item> {
        private final List<Runnable> entries = new ArrayList<>();

        private Items(String namespace) {
            super(namespace);
        }

        /** The properties carry the item's id before the factory runs, as NeoForge sets it. */
        public <I extends Item> DeferredItem<I> registerItem(
                String name, Function<Item.Properties, ? extends I> factory, UnaryOperator<Item.Properties> properties) {
            // No duplicate-name check; NeoForge throws on a name already registered.
            DeferredItem<I> holder = new DeferredItem<>(namespace + ":" + name);
            ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(namespace, name));
            // Added even after the event has fired; NeoForge throws then instead.
            entries.add(() -> holder.bind(Registry.register(BuiltInRegistries.ITEM, key,
                    factory.apply(properties.apply(new Item.Properties().setId(key))))));
            return holder;
        }

        @Override
        protected void addEntries(RegisterEvent event) {
            if (event.getRegistryKey() == Registries.ITEM) {
                entries.forEach(Runnable::run);
            }
        }
    }
}
