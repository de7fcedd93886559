/*
 * Carries a client's request to scan with the scanner held in one hand, tagged with a positive
 * request number, and converts it to and from network bytes. The codec pairs the private encode
 * and decode methods. Decode rebuilds the record through the constructor, so the same checks apply
 * to data read from the wire.
 */
package com.ixvebex.storagescanner.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;

/** Client request to scan with the storage scanner held in the specified hand. */
public record ScanRequestPayload(int requestId, InteractionHand hand)
		implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<ScanRequestPayload> TYPE = new CustomPacketPayload.Type<>(Identifier
			.fromNamespaceAndPath("storagescanner", "scan_request"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ScanRequestPayload> CODEC = StreamCodec.of(
			ScanRequestPayload::encode, ScanRequestPayload::decode);

	public ScanRequestPayload {
		// A zero or negative identifier is refused here, including one that decode reads from a
		// buffer.
		if (requestId <= 0) {
			throw new IllegalArgumentException("Request identifier must be positive");
		}
		if (hand == null) {
			throw new IllegalArgumentException("Interaction hand must be present");
		}
	}

	@Override
	public CustomPacketPayload.Type<ScanRequestPayload> type() {
		return TYPE;
	}

	private static void encode(RegistryFriendlyByteBuf buffer, ScanRequestPayload payload) {
		buffer.writeVarInt(payload.requestId());
		// The main hand is written as 0 and the off hand as 1. Decode maps these bytes back, so
		// the two methods must keep the same mapping.
		buffer.writeByte(payload.hand() == InteractionHand.MAIN_HAND ? 0 : 1);
	}

	private static ScanRequestPayload decode(RegistryFriendlyByteBuf buffer) {
		int requestId = buffer.readVarInt();
		InteractionHand hand = switch (buffer.readUnsignedByte()) {
			case 0 -> InteractionHand.MAIN_HAND;
			case 1 -> InteractionHand.OFF_HAND;
			// Any byte other than 0 or 1 fails decoding instead of falling back to a default hand.
			default -> throw new IllegalArgumentException("Invalid interaction hand");
		};

		return new ScanRequestPayload(requestId, hand);
	}
}
