package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in for the game's items: the barrier and a few ordinary items to put in containers. */
public final class Items {
    /**
     * Only these eight items are registered here; the game registers hundreds.
     */
    public static final Item BARRIER = register("barrier");
    public static final Item DIAMOND = register("diamond");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item OAK_LOG = register("oak_log");
    public static final Item STICK = register("stick");
    public static final Item BREAD = register("bread");
    public static final Item COAL = register("coal");

    private Items() {
    }

    private static Item register(String name) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
    }
}
