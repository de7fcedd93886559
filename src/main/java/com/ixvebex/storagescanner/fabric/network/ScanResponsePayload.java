/*
 * Network payload the server sends back for one scan request, pairing the request id with a status
 * and, only on success, the full scan result. Encoding writes the id, the status ordinal as one
 * byte, then the result fields. Decoding reads them in the same order and checks each count and
 * enum index against fixed bounds before allocating or indexing, so a malformed buffer raises
 * IllegalArgumentException. The success and failure factories, which decode also uses, require a
 * result exactly when the status is SUCCESS.
 */
package com.ixvebex.storagescanner.fabric.network;

import com.ixvebex.storagescanner.scan.BlockPosition;
import com.ixvebex.storagescanner.scan.ContainerResult;
import com.ixvebex.storagescanner.scan.ContainerType;
import com.ixvebex.storagescanner.scan.ItemStackData;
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

public record ScanResponsePayload(int requestId, ScanResponsePayload.Status status, ScanResult result) implements CustomPacketPayload {
    public static final Type<ScanResponsePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("storagescanner", "scan_response")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ScanResponsePayload> CODEC = StreamCodec.of(
            ScanResponsePayload::encode,
            ScanResponsePayload::decode
    );

    public static final int MAX_PAYLOAD_SIZE = 1_000_000;

    /**
     * Ordinals are the wire values, so reordering or inserting constants changes how bytes from
     * the other side are read.
     */
    public enum Status {
        SUCCESS,
        SCANNER_NOT_HELD,
        COOLDOWN,
        SERVER_UNAVAILABLE
    }

    public ScanResponsePayload {
        if (requestId <= 0) {
            throw new IllegalArgumentException("Request identifier must be positive");
        }
        Objects.requireNonNull(status, "status");
        // Rejects both a SUCCESS with no result and a failure status that carries a result.
        if ((status == Status.SUCCESS) != (result != null)) {
            throw new IllegalArgumentException("Successful responses require a result");
        }
    }

    public static ScanResponsePayload success(int requestId, ScanResult result) {
        return new ScanResponsePayload(requestId, Status.SUCCESS, Objects.requireNonNull(result, "result"));
    }

    public static ScanResponsePayload failure(int requestId, Status status) {
        if (status == Status.SUCCESS) {
            throw new IllegalArgumentException("Success is not a failure status");
        }
        return new ScanResponsePayload(requestId, status, null);
    }

    @Override
    public Type<ScanResponsePayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, ScanResponsePayload payload) {
        buffer.writeVarInt(payload.requestId());
        buffer.writeByte(payload.status().ordinal());
        // Failure responses end right after the status byte.
        if (payload.result() != null) {
            writeResult(buffer, payload.result());
        }
    }

    private static ScanResponsePayload decode(RegistryFriendlyByteBuf buffer) {
        int requestId = buffer.readVarInt();
        int statusId = buffer.readUnsignedByte();
        Status[] statuses = Status.values();
        // readUnsignedByte yields 0 to 255, so only the upper bound needs checking.
        if (statusId >= statuses.length) {
            throw new IllegalArgumentException("Invalid scan response status");
        }
        Status status = statuses[statusId];
        return status == Status.SUCCESS
                ? success(requestId, readResult(buffer))
                : failure(requestId, status);
    }

    /**
     * The field order here must match readResult exactly, because the stream carries no field
     * tags.
     */
    private static void writeResult(RegistryFriendlyByteBuf buffer, ScanResult result) {
        writeResourceId(buffer, result.dimensionId());
        buffer.writeVarInt(result.request().radius());
        buffer.writeVarInt(result.request().maximumResults());
        buffer.writeBoolean(result.truncated());
        buffer.writeVarInt(result.blockPositionsVisited());
        buffer.writeVarInt(result.containers().size());
        for (ContainerResult container : result.containers()) {
            // Coordinates go as fixed 4-byte ints and are read back without bounds.
            buffer.writeInt(container.position().x());
            buffer.writeInt(container.position().y());
            buffer.writeInt(container.position().z());
            // The container type goes as its ordinal in one byte; readResult checks it against
            // ContainerType.values().
            buffer.writeByte(container.type().ordinal());
            buffer.writeVarInt(container.contents().size());
            for (ItemStackData stack : container.contents()) {
                writeResourceId(buffer, stack.itemId());
                buffer.writeVarInt(stack.count());
            }
        }
    }

    private static ScanResult readResult(RegistryFriendlyByteBuf buffer) {
        ResourceId dimensionId = readResourceId(buffer);
        // Java evaluates arguments left to right, so radius (capped at 32) is read before
        // maximumResults, matching the write order.
        ScanRequest request = new ScanRequest(readBoundedInt(buffer, 32),
                readBoundedInt(buffer, ScanLimits.MAX_RESULTS));
        boolean truncated = buffer.readBoolean();
        // 65^3 = 274,625 is the block count of a cube 2 * 32 + 1 wide, the largest radius accepted
        // above.
        int positionsVisited = readBoundedInt(buffer, 65 * 65 * 65);
        // The count is bounded by the decoded request's own limit, which also caps the list
        // capacity allocated next.
        int containerCount = readBoundedInt(buffer, request.maximumResults());

        List<ContainerResult> containers = new ArrayList<>(containerCount);
        ContainerType[] containerTypes = ContainerType.values();
        for (int i = 0; i < containerCount; i++) {
            BlockPosition position = new BlockPosition(buffer.readInt(), buffer.readInt(), buffer.readInt());
            int typeId = buffer.readUnsignedByte();
            if (typeId >= containerTypes.length) {
                throw new IllegalArgumentException("Invalid container type");
            }
            // Bounding the stack count before the ArrayList is sized keeps a bad length from
            // reserving a huge array.
            int stackCount = readBoundedInt(buffer, ScanLimits.MAX_CONTAINER_SLOTS);
            List<ItemStackData> contents = new ArrayList<>(stackCount);
            for (int slot = 0; slot < stackCount; slot++) {
                ResourceId itemId = readResourceId(buffer);
                int count = readBoundedInt(buffer, ScanLimits.MAX_ITEM_COUNT);
                contents.add(new ItemStackData(itemId, count));
            }
            // The boolean argument is not sent on the wire, so every decoded container gets false.
            containers.add(new ContainerResult(position, containerTypes[typeId], false, contents));
        }
        return new ScanResult(dimensionId, request, containers, truncated, positionsVisited);
    }

    private static int readBoundedInt(RegistryFriendlyByteBuf buffer, int maximum) {
        // A varint can encode negative values, so both ends are checked; with maximum 32, 33 or -1
        // throws.
        int value = buffer.readVarInt();
        if (value < 0 || value > maximum) {
            throw new IllegalArgumentException("Scan payload contains a value outside supported bounds");
        }
        return value;
    }

    private static void writeResourceId(RegistryFriendlyByteBuf buffer, ResourceId value) {
        // The id is sent as its string form, length-capped; readResourceId parses it back with the
        // same cap.
        buffer.writeUtf(value.toString(), ScanLimits.MAX_RESOURCE_ID_LENGTH);
    }

    private static ResourceId readResourceId(RegistryFriendlyByteBuf buffer) {
        return ResourceId.parse(buffer.readUtf(ScanLimits.MAX_RESOURCE_ID_LENGTH));
    }
}
