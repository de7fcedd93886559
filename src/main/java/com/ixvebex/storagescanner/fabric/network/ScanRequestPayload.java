/*
 * Network payload a client sends to ask for a scan, carrying a positive request id and the hand
 * that holds the scanner. It is encoded as a varint id followed by one byte for the hand (0 main,
 * 1 off). Decoding rebuilds the payload through the constructor, so a received id of zero or less
 * is rejected the same way as a locally built one.
 */
package com.ixvebex.storagescanner.fabric.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;

public record ScanRequestPayload(int requestId, InteractionHand hand) implements CustomPacketPayload {
    public static final Type<ScanRequestPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("storagescanner", "scan_request")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ScanRequestPayload> CODEC = StreamCodec.of(
            ScanRequestPayload::encode,
            ScanRequestPayload::decode
    );

    public ScanRequestPayload {
        if (requestId <= 0) {
            throw new IllegalArgumentException("Request identifier must be positive");
        }
        if (hand == null) {
            throw new IllegalArgumentException("Interaction hand must be present");
        }
    }

    @Override
    public Type<ScanRequestPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, ScanRequestPayload payload) {
        buffer.writeVarInt(payload.requestId());
        // Any hand other than MAIN_HAND is written as 1.
        buffer.writeByte(payload.hand() == InteractionHand.MAIN_HAND ? 0 : 1);
    }

    private static ScanRequestPayload decode(RegistryFriendlyByteBuf buffer) {
        int requestId = buffer.readVarInt();
        InteractionHand hand = switch (buffer.readUnsignedByte()) {
            case 0 -> InteractionHand.MAIN_HAND;
            case 1 -> InteractionHand.OFF_HAND;
            // A byte other than 0 or 1 aborts decoding with an exception.
            default -> throw new IllegalArgumentException("Invalid interaction hand");
        };
        return new ScanRequestPayload(requestId, hand);
    }
}
