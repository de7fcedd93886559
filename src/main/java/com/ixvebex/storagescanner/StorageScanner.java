/*
 * Holds the mod ID constant; the private constructor blocks outside instantiation.
 */
package com.ixvebex.storagescanner;

public final class StorageScanner {
    public static final String MOD_ID = "storagescanner";

    private StorageScanner() {
    }
}
