/*
 * Defines the scanner item, which does not stack, is registered under the storagescanner
 * namespace, and is listed in the tools and utilities creative tab. The static instance is built
 * when the class loads, with its registry key already set on its properties. register must be
 * called once during mod initialization to add the item to the registry and the tab.
 */
package com.ixvebex.storagescanner.fabric.item;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public final class StorageScannerItem extends Item {
    /**
     * The same key goes into the item's properties and into the registry call, so the item's id
     * matches its registry entry.
     */
    private static final ResourceKey<Item> ITEM_KEY = ResourceKey.create(
            Registries.ITEM,
            Identifier.fromNamespaceAndPath("storagescanner", "storage_scanner")
    );

    public static final StorageScannerItem ITEM = new StorageScannerItem();

    private StorageScannerItem() {
        super(new Item.Properties()
                .setId(ITEM_KEY)
                .stacksTo(1));
    }

    public static void register() {
        Registry.register(BuiltInRegistries.ITEM, ITEM_KEY, ITEM);
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES)
                .register(entries -> entries.accept(ITEM));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The scan is started by the client use callback; the item itself only reports success.
        return InteractionResult.SUCCESS;
    }
}
