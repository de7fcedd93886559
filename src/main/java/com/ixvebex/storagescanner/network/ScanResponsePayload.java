/*
 * Scan reply sent from server to client. It echoes the request id and carries a status, a scan
 * result that is present only on success, and the locate effect type and duration to use. The wire
 * format starts with a varint id, a status ordinal byte, an effect ordinal byte and a varint
 * duration, followed by the result only for SUCCESS. Decoding checks every ordinal, bound and list
 * size before building objects, so a malformed packet fails with IllegalArgumentException. Both
 * sides must agree on the Status, LocateEffectType and ContainerType ordinals because only the
 * ordinals are sent.
 */
package com.ixvebex.storagescanner.network;

import com.ixvebex.storagescanner.scan.BlockPosition;
import com.ixvebex.storagescanner.scan.ContainerResult;
import com.ixvebex.storagescanner.scan.ContainerType;
import com.ixvebex.storagescanner.scan.ItemStackData;
import com.ixvebex.storagescanner.scan.LocateEffectType;
import com.ixvebex.storagescanner.scan.ResourceId;
import com.ixvebex.storagescanner.scan.ScanLimits;
import com.ixvebex.storagescanner.scan.ScanRequest;
import com.ixvebex.storagescanner.scan.ScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ScanResponsePayload(
        int requestId,
        Status status,
        ScanResult result,
        LocateEffectType locateEffectType,
        int locateEffectDurationSeconds
) implements CustomPacketPayload {
    /**
     * Statuses travel as their ordinal in one byte, so reordering or inserting constants changes
     * how existing values are read.
     */
    public enum Status {
        SUCCESS,
        SCANNER_NOT_HELD,
        COOLDOWN,
        SERVER_UNAVAILABLE
    }

    public static final CustomPacketPayload.Type<ScanResponsePayload> TYPE =
            new CustomPacketPayload.Type<>(
                    Identifier.fromNamespaceAndPath("storagescanner", "scan_response")
            );
    public static final StreamCodec<RegistryFriendlyByteBuf, ScanResponsePayload> CODEC =
            StreamCodec.of(ScanResponsePayload::encode, ScanResponsePayload::decode);
    /**
     * Passed to registerLarge as the largest encoded size allowed for this payload, 1,000,000
     * bytes.
     */
    public static final int MAX_PAYLOAD_SIZE = 1000000;

    /**
     * Fills in the default effect type and duration, which failure() relies on.
     */
    public ScanResponsePayload(int requestId, Status status, ScanResult result) {
        this(requestId, status, result, LocateEffectType.HAPPY_VILLAGER,
                ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS);
    }

    public ScanResponsePayload {
        if (requestId <= 0) {
            throw new IllegalArgumentException("Request identifier must be positive");
        }
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(locateEffectType, "locateEffectType");
        if (locateEffectDurationSeconds < ScanLimits.MIN_LOCATE_EFFECT_DURATION_SECONDS
                || locateEffectDurationSeconds > ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS) {
            throw new IllegalArgumentException("Locate effect duration is outside supported bounds");
        }
        // Java reads this as (status == SUCCESS) != (result != null), so it throws whenever the
        // two disagree. For example, SUCCESS with a null result gives true != false and throws,
        // and COOLDOWN with a result gives false != true and also throws.
        if (status == Status.SUCCESS != (result != null)) {
            throw new IllegalArgumentException("Successful responses require a result");
        }
    }

    public static ScanResponsePayload success(
            int requestId,
            ScanResult result,
            LocateEffectType locateEffectType,
            int locateEffectDurationSeconds
    ) {
        // requireNonNull makes a missing result fail with a NullPointerException naming "result"
        // before the constructor's own check runs.
        return new ScanResponsePayload(
                requestId,
                Status.SUCCESS,
                Objects.requireNonNull(result, "result"),
                locateEffectType,
                locateEffectDurationSeconds
        );
    }

    public static ScanResponsePayload success(int requestId, ScanResult result) {
        return success(requestId, result, LocateEffectType.HAPPY_VILLAGER,
                ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS);
    }

    public static ScanResponsePayload failure(int requestId, Status status) {
        if (status == Status.SUCCESS) {
            throw new IllegalArgumentException("Success is not a failure status");
        }
        // Failures still carry the default effect fields, and encode writes them like any others.
        return new ScanResponsePayload(requestId, status, null);
    }

    @Override
    public CustomPacketPayload.Type<ScanResponsePayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, ScanResponsePayload payload) {
        buffer.writeVarInt(payload.requestId);
        buffer.writeByte(payload.status.ordinal());
        buffer.writeByte(payload.locateEffectType.ordinal());
        buffer.writeVarInt(payload.locateEffectDurationSeconds);
        // No presence flag is written; decode infers from the status whether a result follows,
        // which works only because the constructor ties a result to SUCCESS.
        if (payload.result != null) {
            writeResult(buffer, payload.result);
        }
    }

    /**
     * Fields are read in exactly the order encode writes them.
     */
    private static ScanResponsePayload decode(RegistryFriendlyByteBuf buffer) {
        int requestId = buffer.readVarInt();
        int statusId = buffer.readUnsignedByte();
        var statuses = Status.values();
        if (statusId >= statuses.length) {
            throw new IllegalArgumentException("Invalid scan response status");
        }
        int effectTypeId = buffer.readUnsignedByte();
        LocateEffectType[] effectTypes = LocateEffectType.values();
        if (effectTypeId >= effectTypes.length) {
            throw new IllegalArgumentException("Invalid locate effect type");
        }
        LocateEffectType locateEffectType = effectTypes[effectTypeId];
        // readBoundedInt rejects negatives and values above the maximum; the lower duration limit
        // is checked separately on the next line.
        int locateEffectDurationSeconds = readBoundedInt(
                buffer,
                ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS
        );
        if (locateEffectDurationSeconds < ScanLimits.MIN_LOCATE_EFFECT_DURATION_SECONDS) {
            throw new IllegalArgumentException("Locate effect duration is outside supported bounds");
        }
        Status status = statuses[statusId];
        // The failure branch uses the canonical constructor so the decoded effect fields are kept
        // rather than replaced by defaults.
        return status == Status.SUCCESS
                ? success(
                        requestId,
                        readResult(buffer),
                        locateEffectType,
                        locateEffectDurationSeconds
                )
                : new ScanResponsePayload(
                        requestId,
                        status,
                        null,
                        locateEffectType,
                        locateEffectDurationSeconds
                );
    }

    /**
     * Layout: dimension, radius, maximum results, truncated flag, positions visited, container
     * count, then per container x, y and z as fixed 4-byte ints, type ordinal, double-chest flag,
     * stack count, and per stack an item id and a varint count.
     */
    private static void writeResult(RegistryFriendlyByteBuf buffer, ScanResult result) {
        writeResourceId(buffer, result.dimensionId());
        buffer.writeVarInt(result.request().radius());
        buffer.writeVarInt(result.request().maximumResults());
        buffer.writeBoolean(result.truncated());
        buffer.writeVarInt(result.blockPositionsVisited());
        buffer.writeVarInt(result.containers().size());
        for (ContainerResult container : result.containers()) {
            buffer.writeInt(container.position().x());
            buffer.writeInt(container.position().y());
            buffer.writeInt(container.position().z());
            buffer.writeByte(container.type().ordinal());
            buffer.writeBoolean(container.doubleChest());
            buffer.writeVarInt(container.contents().size());
            for (ItemStackData stack : container.contents()) {
                writeResourceId(buffer, stack.itemId());
                buffer.writeVarInt(stack.count());
            }
        }
    }

    private static ScanResult readResult(RegistryFriendlyByteBuf buffer) {
        ResourceId dimensionId = readResourceId(buffer);
        // Java evaluates constructor arguments left to right, so radius is read before
        // maximumResults, matching the write order.
        ScanRequest request = new ScanRequest(
                readBoundedInt(buffer, ScanLimits.MAX_RADIUS),
                readBoundedInt(buffer, ScanLimits.MAX_RESULTS)
        );
        boolean truncated = buffer.readBoolean();
        // Upper bound is the full cube of positions at the largest radius: (2 * 128 + 1)^3
        int positionsVisited = readBoundedInt(
                buffer,
                ScanLimits.MAX_BLOCK_POSITIONS
        );
        // The container count may not exceed the decoded maximumResults. With maximumResults 50, a
        // count of 51 throws before any list is allocated.
        int containerCount = readBoundedInt(buffer, request.maximumResults());
        List<ContainerResult> containers = new ArrayList<>(containerCount);
        ContainerType[] containerTypes = ContainerType.values();

        for (int containerIndex = 0; containerIndex < containerCount; containerIndex++) {
            BlockPosition position = new BlockPosition(
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt()
            );
            int containerTypeId = buffer.readUnsignedByte();
            if (containerTypeId >= containerTypes.length) {
                throw new IllegalArgumentException("Invalid container type");
            }
            boolean doubleChest = buffer.readBoolean();
            // The per-container stack count is capped before it is used to size the list.
            int stackCount = readBoundedInt(buffer, ScanLimits.MAX_CONTAINER_SLOTS);
            List<ItemStackData> contents = new ArrayList<>(stackCount);
            for (int stackIndex = 0; stackIndex < stackCount; stackIndex++) {
                ResourceId itemId = readResourceId(buffer);
                int count = readBoundedInt(buffer, ScanLimits.MAX_ITEM_COUNT);
                contents.add(new ItemStackData(itemId, count));
            }
            containers.add(new ContainerResult(
                    position,
                    containerTypes[containerTypeId],
                    doubleChest,
                    contents
            ));
        }

        // The constructor's argument order differs from the wire order; only the read sequence
        // above must match writeResult.
        return new ScanResult(dimensionId, request, containers, truncated, positionsVisited);
    }

    /**
     * The accepted range is 0 to maximum inclusive. With maximum 128, 128 is returned, while 129
     * or a varint that decodes to -1 throws.
     */
    private static int readBoundedInt(RegistryFriendlyByteBuf buffer, int maximum) {
        int value = buffer.readVarInt();
        if (value < 0 || value > maximum) {
            throw new IllegalArgumentException(
                    "Scan payload contains a value outside supported bounds"
            );
        }
        return value;
    }

    private static void writeResourceId(RegistryFriendlyByteBuf buffer, ResourceId value) {
        // Writing an id longer than MAX_RESOURCE_ID_LENGTH fails during encoding rather than
        // producing a packet the reader would reject.
        buffer.writeUtf(value.toString(), ScanLimits.MAX_RESOURCE_ID_LENGTH);
    }

    private static ResourceId readResourceId(RegistryFriendlyByteBuf buffer) {
        return ResourceId.parse(buffer.readUtf(ScanLimits.MAX_RESOURCE_ID_LENGTH));
    }
}
