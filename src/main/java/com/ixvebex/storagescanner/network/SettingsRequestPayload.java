/*
 * Client-to-server request that either fetches the scanner settings (save false) or asks the
 * server to store new ones. The compact constructor checks the request id, radius range, effect
 * type and duration bounds, and normalizes the pattern text. Because decode builds the record
 * through that constructor, every received packet goes through the same checks. Fields are encoded
 * in declaration order, with the effect type sent as its ordinal byte.
 */
package com.ixvebex.storagescanner.network;

import com.ixvebex.storagescanner.scan.LocateEffectType;
import com.ixvebex.storagescanner.scan.ScanLimits;
import com.ixvebex.storagescanner.scan.StorageBlockPattern;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SettingsRequestPayload(
        int requestId,
        boolean save,
        int radius,
        boolean chests,
        boolean barrels,
        String additionalStoragePatterns,
        LocateEffectType locateEffectType,
        int locateEffectDurationSeconds
) implements CustomPacketPayload {
    public static final Type<SettingsRequestPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("storagescanner", "settings_request")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, SettingsRequestPayload> CODEC =
            StreamCodec.of(SettingsRequestPayload::encode, SettingsRequestPayload::decode);

    /**
     * Short form for requests with no pattern text and the default effect, for example a fetch
     * where save is false and only the id matters to the server.
     */
    public SettingsRequestPayload(
            int requestId,
            boolean save,
            int radius,
            boolean chests,
            boolean barrels
    ) {
        this(
                requestId,
                save,
                radius,
                chests,
                barrels,
                "",
                LocateEffectType.HAPPY_VILLAGER,
                ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS
        );
    }

    public SettingsRequestPayload {
        if (requestId <= 0) {
            throw new IllegalArgumentException("Request identifier must be positive");
        }
        // The radius must be between 1 and MAX_RADIUS even for a fetch, so a fetch must still send
        // a valid radius.
        if (radius < 1 || radius > ScanLimits.MAX_RADIUS) {
            throw new IllegalArgumentException("Settings radius is outside supported bounds");
        }
        // Reassigning the parameter in the compact constructor stores the normalized text in the
        // field, so encode and the server both see the normalized form.
        additionalStoragePatterns = StorageBlockPattern.normalizeList(
                additionalStoragePatterns
        );
        if (locateEffectType == null) {
            throw new IllegalArgumentException("Locate effect type must be present");
        }
        if (locateEffectDurationSeconds < ScanLimits.MIN_LOCATE_EFFECT_DURATION_SECONDS
                || locateEffectDurationSeconds > ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS) {
            throw new IllegalArgumentException("Locate effect duration is outside supported bounds");
        }
    }

    @Override
    public Type<SettingsRequestPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, SettingsRequestPayload payload) {
        buffer.writeVarInt(payload.requestId);
        buffer.writeBoolean(payload.save);
        buffer.writeVarInt(payload.radius);
        buffer.writeBoolean(payload.chests);
        buffer.writeBoolean(payload.barrels);
        // The pattern text is capped at MAX_STORAGE_PATTERNS_LENGTH on both write and read.
        buffer.writeUtf(payload.additionalStoragePatterns, ScanLimits.MAX_STORAGE_PATTERNS_LENGTH);
        buffer.writeByte(payload.locateEffectType.ordinal());
        buffer.writeVarInt(payload.locateEffectDurationSeconds);
    }

    /**
     * Radius and duration are read raw here and validated by the constructor; only the effect
     * ordinal is checked directly, because indexing the array with a bad ordinal would otherwise
     * fail with an index exception.
     */
    private static SettingsRequestPayload decode(RegistryFriendlyByteBuf buffer) {
        int requestId = buffer.readVarInt();
        boolean save = buffer.readBoolean();
        int radius = buffer.readVarInt();
        boolean chests = buffer.readBoolean();
        boolean barrels = buffer.readBoolean();
        String additionalStoragePatterns = buffer.readUtf(ScanLimits.MAX_STORAGE_PATTERNS_LENGTH);
        int locateEffectTypeId = buffer.readUnsignedByte();
        LocateEffectType[] types = LocateEffectType.values();
        if (locateEffectTypeId >= types.length) {
            throw new IllegalArgumentException("Invalid locate effect type");
        }
        // The duration varint is read inside the argument list. Java evaluates arguments left to
        // right, so it is still read last, matching encode.
        return new SettingsRequestPayload(
                requestId,
                save,
                radius,
                chests,
                barrels,
                additionalStoragePatterns,
                types[locateEffectTypeId],
                buffer.readVarInt()
        );
    }
}
