/*
 * Lists the locate effects with their config strings. fromConfigValue needs an exact,
 * case-sensitive match and throws IllegalArgumentException otherwise, null included.
 * SettingsResponsePayload sends the constant's ordinal, so constant order is part of the wire
 * format.
 */
package com.ixvebex.storagescanner.scan;

public enum LocateEffectType {
    HAPPY_VILLAGER("happy_villager"),
    BEACON_BEAM("beacon_beam");

    private final String configValue;

    LocateEffectType(String configValue) {
        this.configValue = configValue;
    }

    public String configValue() {
        return configValue;
    }

    public static LocateEffectType fromConfigValue(String configValue) {
        for (LocateEffectType type : values()) {
            if (type.configValue.equals(configValue)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unsupported locate effect type: " + configValue);
    }
}
