/*
 * Runs common mod setup at startup: it loads the configuration first, then registers the scanner
 * item and its networking, so both registration steps run after the settings are loaded.
 */
package com.ixvebex.storagescanner.fabric;

import com.ixvebex.storagescanner.fabric.config.StorageScannerConfig;
import com.ixvebex.storagescanner.fabric.item.StorageScannerItem;
import com.ixvebex.storagescanner.fabric.network.StorageScannerNetworking;

import net.fabricmc.api.ModInitializer;

/**
 * Fabric entrypoint. Loads the config, then registers the item and networking.
 */
public final class StorageScannerFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        StorageScannerConfig.load();
        StorageScannerItem.register();
        StorageScannerNetworking.register();
    }
}
