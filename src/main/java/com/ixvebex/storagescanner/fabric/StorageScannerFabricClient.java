/*
 * Client-side startup hook that Fabric runs only on the client; it hands all client setup to
 * StorageScannerClient.
 */
package com.ixvebex.storagescanner.fabric;

import com.ixvebex.storagescanner.fabric.client.StorageScannerClient;

import net.fabricmc.api.ClientModInitializer;

/**
 * Fabric client entrypoint.
 */
public final class StorageScannerFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        StorageScannerClient.register();
    }
}
