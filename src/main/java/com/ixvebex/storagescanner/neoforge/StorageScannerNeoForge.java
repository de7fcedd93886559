/*
 * Serves as the NeoForge mod entry point, which the loader builds with the mod event bus. It loads
 * the config, attaches the item register to the bus, and subscribes two listeners: one that adds
 * the item to a creative tab and one that registers network payloads.
 */
package com.ixvebex.storagescanner.neoforge;

import com.ixvebex.storagescanner.StorageScanner;
import com.ixvebex.storagescanner.neoforge.config.StorageScannerNeoForgeConfig;
import com.ixvebex.storagescanner.neoforge.item.StorageScannerNeoForgeItem;
import com.ixvebex.storagescanner.neoforge.network.StorageScannerNeoForgeNetworking;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

@Mod(StorageScanner.MOD_ID)
public final class StorageScannerNeoForge {
    public StorageScannerNeoForge(IEventBus modEventBus) {
        StorageScannerNeoForgeConfig.load();
        StorageScannerNeoForgeItem.ITEMS.register(modEventBus);
        modEventBus.addListener(this::addCreativeTabContents);
        modEventBus.addListener(StorageScannerNeoForgeNetworking::registerPayloads);
    }

    private void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // Runs once for each tab being built, but only the Tools and Utilities tab receives the
        // item.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(StorageScannerNeoForgeItem.ITEM);
        }
    }
}
