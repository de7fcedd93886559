/*
 * Names the container kinds a scan reports, each with a config string. fromConfigValue accepts
 * only "chest" and "barrel"; OTHER, which the scan service gives to pattern-matched blocks, is
 * refused like any unknown or null value.
 */
package com.ixvebex.storagescanner.scan;

public enum ContainerType {
    CHEST("chest"),
    BARREL("barrel"),
    OTHER("other");

    private final String configValue;

    ContainerType(String configValue) {
        this.configValue = configValue;
    }

    public String configValue() {
        return configValue;
    }

    public static ContainerType fromConfigValue(String configValue) {
        for (ContainerType type : values()) {
            if (type != OTHER && type.configValue.equals(configValue)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unsupported container type: " + configValue);
    }
}
