/*
 * Carries the server's answer to a settings request: a request id, a status and the scan and
 * locate-effect settings. The compact constructor checks every field and normalizes the pattern
 * list. Every path in runs through it, whether a static factory, the short constructor or decode,
 * so no instance holds out-of-range values. encode and decode, bound together in CODEC, write and
 * read the fields in one fixed order, with both enums sent as their ordinals.
 */
package com.ixvebex.storagescanner.network;

import com.ixvebex.storagescanner.scan.LocateEffectType;
import com.ixvebex.storagescanner.scan.ScanLimits;
import com.ixvebex.storagescanner.scan.StorageBlockPattern;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SettingsResponsePayload(
        int requestId,
        Status status,
        int radius,
        boolean chests,
        boolean barrels,
        String additionalStoragePatterns,
        LocateEffectType locateEffectType,
        int locateEffectDurationSeconds)
        implements CustomPacketPayload {
    /**
     * Registers the payload under the id storagescanner:settings_response, which type() returns so
     * the networking layer can route it.
     */
    public static final CustomPacketPayload.Type<SettingsResponsePayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("storagescanner", "settings_response"));
    /**
     * The stream carries no field tags, so any change to the field order in encode must be
     * mirrored in decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SettingsResponsePayload> CODEC =
            StreamCodec.of(SettingsResponsePayload::encode, SettingsResponsePayload::decode);

    /**
     * Fills the extra settings with defaults: no additional patterns, the happy villager effect
     * and a 10-second duration.
     */
    public SettingsResponsePayload(int requestId, Status status, int radius, boolean chests, boolean barrels) {
        this(requestId, status, radius, chests, barrels, "", LocateEffectType.HAPPY_VILLAGER,
                ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS);
    }

    /**
     * decode builds through this constructor too, so a packet with, say, radius 0 or a duration of
     * 61 seconds fails here with IllegalArgumentException instead of producing an instance.
     */
    public SettingsResponsePayload {
        if (requestId <= 0) {
            throw new IllegalArgumentException("Request identifier must be positive");
        }
        if (status == null) {
            throw new IllegalArgumentException("Settings response status must be present");
        }
        if (radius < 1 || radius > ScanLimits.MAX_RADIUS) {
            throw new IllegalArgumentException("Settings radius is outside supported bounds");
        }
        // Replaces the text with its canonical form: entries are trimmed and lowercased, empty
        // ones are dropped and duplicates are removed in first-seen order, so " Mod:Crate ,
        // mod:crate," becomes "mod:crate". Null, over-long or malformed lists throw.
        additionalStoragePatterns = StorageBlockPattern.normalizeList(additionalStoragePatterns);
        if (locateEffectType == null) {
            throw new IllegalArgumentException("Locate effect type must be present");
        }
        if (locateEffectDurationSeconds < ScanLimits.MIN_LOCATE_EFFECT_DURATION_SECONDS
                || locateEffectDurationSeconds > ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS) {
            throw new IllegalArgumentException("Locate effect duration is outside supported bounds");
        }
    }

    /**
     * A denial still has to pass validation, so it carries placeholder settings: radius 16, chests
     * and barrels off, no patterns.
     */
    public static SettingsResponsePayload denied(int requestId) {
        return new SettingsResponsePayload(requestId, Status.DENIED, ScanLimits.DEFAULT_RADIUS, false, false, "",
                LocateEffectType.HAPPY_VILLAGER, ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS);
    }

    /**
     * success and saveFailed take the same arguments and differ only in the status sent.
     */
    public static SettingsResponsePayload success(int requestId, int radius, boolean chests, boolean barrels,
            String additionalStoragePatterns, LocateEffectType locateEffectType, int locateEffectDurationSeconds) {
        return new SettingsResponsePayload(requestId, Status.SUCCESS, radius, chests, barrels,
                additionalStoragePatterns, locateEffectType, locateEffectDurationSeconds);
    }

    public static SettingsResponsePayload success(int requestId, int radius, boolean chests, boolean barrels) {
        return success(requestId, radius, chests, barrels, "", LocateEffectType.HAPPY_VILLAGER,
                ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS);
    }

    public static SettingsResponsePayload saveFailed(int requestId, int radius, boolean chests, boolean barrels,
            String additionalStoragePatterns, LocateEffectType locateEffectType, int locateEffectDurationSeconds) {
        return new SettingsResponsePayload(requestId, Status.SAVE_FAILED, radius, chests, barrels,
                additionalStoragePatterns, locateEffectType, locateEffectDurationSeconds);
    }

    public static SettingsResponsePayload saveFailed(int requestId, int radius, boolean chests, boolean barrels) {
        return saveFailed(requestId, radius, chests, barrels, "", LocateEffectType.HAPPY_VILLAGER,
                ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS);
    }

    @Override
    public CustomPacketPayload.Type<SettingsResponsePayload> type() {
        return TYPE;
    }

    /**
     * Wire order is request id, status ordinal as one byte, radius, chest and barrel flags,
     * pattern text capped at 1024 characters, effect ordinal as one byte, then duration; the
     * integers are written as VarInts.
     */
    private static void encode(RegistryFriendlyByteBuf buffer, SettingsResponsePayload payload) {
        buffer.writeVarInt(payload.requestId());
        buffer.writeByte(payload.status().ordinal());
        buffer.writeVarInt(payload.radius());
        buffer.writeBoolean(payload.chests());
        buffer.writeBoolean(payload.barrels());
        buffer.writeUtf(
                payload.additionalStoragePatterns(),
                ScanLimits.MAX_STORAGE_PATTERNS_LENGTH);
        buffer.writeByte(payload.locateEffectType().ordinal());
        buffer.writeVarInt(payload.locateEffectDurationSeconds());
    }

    /**
     * Reads in the same order as encode. Enum bytes are read unsigned, so only ids past the last
     * constant need rejecting, for example a status byte of 3.
     */
    private static SettingsResponsePayload decode(RegistryFriendlyByteBuf buffer) {
        int requestId = buffer.readVarInt();
        int statusId = buffer.readUnsignedByte();
        Status[] statuses = Status.values();
        if (statusId >= statuses.length) {
            throw new IllegalArgumentException("Invalid settings response status");
        }
        int radius = buffer.readVarInt();
        boolean chests = buffer.readBoolean();
        boolean barrels = buffer.readBoolean();
        String additionalStoragePatterns = buffer.readUtf(ScanLimits.MAX_STORAGE_PATTERNS_LENGTH);
        int effectTypeId = buffer.readUnsignedByte();
        LocateEffectType[] effectTypes = LocateEffectType.values();
        if (effectTypeId >= effectTypes.length) {
            throw new IllegalArgumentException("Invalid locate effect type");
        }
        return new SettingsResponsePayload(requestId, statuses[statusId], radius, chests, barrels,
                additionalStoragePatterns, effectTypes[effectTypeId], buffer.readVarInt());
    }

    /**
     * The ordinals are the wire values (SUCCESS 0, DENIED 1, SAVE_FAILED 2), so reordering or
     * inserting constants changes what a received byte means.
     */
    public enum Status {
        SUCCESS,
        DENIED,
        SAVE_FAILED
    }
}
