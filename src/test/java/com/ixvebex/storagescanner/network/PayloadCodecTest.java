/*
 * Checks every network payload codec both ways. roundTrips encodes a payload, decodes it, requires
 * an equal value and requires that no bytes are left over. rejects writes raw fields by hand and
 * requires decoding to throw IllegalArgumentException. settings writes the settings block the
 * settings request and response share after their own header: radius, two booleans, the pattern
 * text of at most 1024 characters, an effect byte and the duration. The reject cases change one
 * field of an otherwise valid layout at a time, so each refusal can be traced to that field: a bad
 * enum byte, a number out of range or a request id that is not positive.
 */
package com.ixvebex.storagescanner.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.function.Consumer;

import com.ixvebex.storagescanner.scan.BlockPosition;
import com.ixvebex.storagescanner.scan.ContainerResult;
import com.ixvebex.storagescanner.scan.ContainerType;
import com.ixvebex.storagescanner.scan.ItemStackData;
import com.ixvebex.storagescanner.scan.LocateEffectType;
import com.ixvebex.storagescanner.scan.ResourceId;
import com.ixvebex.storagescanner.scan.ScanRequest;
import com.ixvebex.storagescanner.scan.ScanResult;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static <T> void roundTrips(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, payload);
        assertEquals(payload, codec.decode(buffer));
        // Leftover bytes would mean the decoder read fewer fields than the encoder wrote.
        assertEquals(0, buffer.readableBytes(), "bytes left after decoding " + payload);
    }

    private static void rejects(StreamCodec<RegistryFriendlyByteBuf, ?> codec, Consumer<RegistryFriendlyByteBuf> fields) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        fields.accept(buffer);
        assertThrows(IllegalArgumentException.class, () -> codec.decode(buffer));
    }

    /**
     * The radius and duration are varints and the effect is a single byte, so tests can write
     * values outside the ranges the codecs accept.
     */
    private static void settings(FriendlyByteBuf buffer, int radius, int effect, int duration) {
        buffer.writeVarInt(radius).writeBoolean(true).writeBoolean(false).writeUtf("", 1024).writeByte(effect)
                .writeVarInt(duration);
    }

    @Test
    void scanRequestRoundTripsBothHands() {
        // Both InteractionHand values; id 300 takes two varint bytes, unlike 7.
        roundTrips(ScanRequestPayload.CODEC, new ScanRequestPayload(7, InteractionHand.MAIN_HAND));
        roundTrips(ScanRequestPayload.CODEC, new ScanRequestPayload(300, InteractionHand.OFF_HAND));
    }

    @Test
    void settingsRequestRoundTrips() {
        // Radius 128 and duration 60 are the highest values accepted, and the wildcard pattern is
        // carried as plain text.
        roundTrips(SettingsRequestPayload.CODEC, new SettingsRequestPayload(3, true, 128, true, false,
                "mod:crate,mod:*_box", LocateEffectType.BEACON_BEAM, 60));
    }

    @Test
    void settingsResponseRoundTrips() {
        // Radius 1 and duration 1 are the lowest values accepted.
        roundTrips(SettingsResponsePayload.CODEC, SettingsResponsePayload.saveFailed(4, 1, false, true,
                "mod:crate", LocateEffectType.BEACON_BEAM, 1));
    }

    @Test
    void scanResponseRoundTripsAResultAndAFailure() {
        // Negative coordinates, the lowest y and a very large x cover signed and wide ints, and
        // the OTHER container with no items covers an empty list.
        ScanResult result = new ScanResult(ResourceId.parse("minecraft:overworld"), new ScanRequest(12, 64), List.of(
                new ContainerResult(new BlockPosition(-5, -64, 30_000_000), ContainerType.CHEST, true, List.of(
                        new ItemStackData(ResourceId.parse("minecraft:diamond"), 3),
                        new ItemStackData(ResourceId.parse("minecraft:iron_ingot"), 99))),
                new ContainerResult(new BlockPosition(1, 2, 3), ContainerType.OTHER, false, List.of())),
                true, 1234);
        roundTrips(ScanResponsePayload.CODEC, ScanResponsePayload.success(9, result, LocateEffectType.BEACON_BEAM, 60));
        // A failure carries only its status besides the id.
        roundTrips(ScanResponsePayload.CODEC, ScanResponsePayload.failure(10, ScanResponsePayload.Status.COOLDOWN));
    }

    @Test
    void decodingRejectsBadEnumOrdinals() {
        // Request id 1 followed by hand byte 2, past the two InteractionHand values.
        rejects(ScanRequestPayload.CODEC, buffer -> buffer.writeVarInt(1).writeByte(2));
        // A settings request whose effect byte is 2.
        rejects(SettingsRequestPayload.CODEC, buffer -> settings(buffer.writeVarInt(1).writeBoolean(false), 16, 2, 10));
        // Status byte 3 in a settings response is refused, while status 0 with effect byte 2 in
        // the next line is refused for the effect.
        rejects(SettingsResponsePayload.CODEC, buffer -> settings(buffer.writeVarInt(1).writeByte(3), 16, 0, 10));
        rejects(SettingsResponsePayload.CODEC, buffer -> settings(buffer.writeVarInt(1).writeByte(0), 16, 2, 10));
        // A scan response whose status byte is 4, and in the next line one with a valid status but
        // effect byte 2.
        rejects(ScanResponsePayload.CODEC, buffer -> buffer.writeVarInt(1).writeByte(4).writeByte(0).writeVarInt(10));
        rejects(ScanResponsePayload.CODEC, buffer -> buffer.writeVarInt(1).writeByte(1).writeByte(2).writeVarInt(10));
        // A success body that is well formed up to its one container, whose enum byte is 3.
        rejects(ScanResponsePayload.CODEC, buffer -> buffer.writeVarInt(1).writeByte(0).writeByte(0).writeVarInt(10)
                .writeUtf("minecraft:overworld", 256).writeVarInt(16).writeVarInt(64).writeBoolean(false)
                .writeVarInt(1).writeVarInt(1).writeInt(0).writeInt(64).writeInt(0).writeByte(3).writeBoolean(false)
                .writeVarInt(0));
    }

    @Test
    void decodingRejectsOutOfRangeValues() {
        // A radius of 129 and a duration of 61 are each one past the highest value accepted.
        rejects(SettingsRequestPayload.CODEC, buffer -> settings(buffer.writeVarInt(1).writeBoolean(false), 129, 0, 10));
        rejects(SettingsResponsePayload.CODEC, buffer -> settings(buffer.writeVarInt(1).writeByte(0), 16, 0, 61));
        // A failure with duration 0 is refused, one below the lowest value accepted.
        rejects(ScanResponsePayload.CODEC, buffer -> buffer.writeVarInt(1).writeByte(1).writeByte(0).writeVarInt(0));
        rejects(ScanResponsePayload.CODEC, buffer -> buffer.writeVarInt(1).writeByte(0).writeByte(0).writeVarInt(10)
                .writeUtf("minecraft:overworld", 256).writeVarInt(16).writeVarInt(2).writeBoolean(true)
                .writeVarInt(1).writeVarInt(3));
    }

    @Test
    void decodingRejectsNonPositiveRequestIds() {
        // Request id 0 is refused by all four codecs, so ids must be positive.
        rejects(ScanRequestPayload.CODEC, buffer -> buffer.writeVarInt(0).writeByte(0));
        rejects(SettingsRequestPayload.CODEC, buffer -> settings(buffer.writeVarInt(0).writeBoolean(false), 16, 0, 10));
        rejects(SettingsResponsePayload.CODEC, buffer -> settings(buffer.writeVarInt(0).writeByte(0), 16, 0, 10));
        rejects(ScanResponsePayload.CODEC, buffer -> buffer.writeVarInt(0).writeByte(1).writeByte(0).writeVarInt(10));
    }
}
