/*
 * Registers the scanner's network payloads and serves the two client-to-server requests: scans and
 * settings. A scan request is checked against the player's state, the item in the named hand and
 * its cooldown. It is then run with the current config and answered with a success or failure
 * ScanResponsePayload. A settings request is queued through the payload context and lets players
 * with gamemaster command permission read or save the config. Each reply echoes the request id it
 * answers, and the config is read fresh through StorageScannerNeoForgeConfig.settings() on every
 * request.
 */
package com.ixvebex.storagescanner.neoforge.network;

import com.ixvebex.storagescanner.neoforge.config.StorageScannerNeoForgeConfig;
import com.ixvebex.storagescanner.neoforge.item.StorageScannerNeoForgeItem;
import com.ixvebex.storagescanner.network.ScanRequestPayload;
import com.ixvebex.storagescanner.network.ScanResponsePayload;
import com.ixvebex.storagescanner.network.SettingsRequestPayload;
import com.ixvebex.storagescanner.network.SettingsResponsePayload;
import com.ixvebex.storagescanner.scan.ContainerType;
import com.ixvebex.storagescanner.scan.ScanLimits;
import com.ixvebex.storagescanner.scan.ScanResult;
import com.ixvebex.storagescanner.scan.StorageBlockPattern;
import com.ixvebex.storagescanner.scan.StorageScannerScanService;

import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StorageScannerNeoForgeNetworking {
    private static final Logger LOGGER = LoggerFactory.getLogger("Storage Scanner");

    private StorageScannerNeoForgeNetworking() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // NeoForge compares this version string between client and server when negotiating the
        // channel, so changing any payload format here calls for a new value.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                ScanRequestPayload.TYPE,
                ScanRequestPayload.CODEC,
                StorageScannerNeoForgeNetworking::handleRequest
        );
        // Responses are registered without a handler on this side because the server only sends
        // them.
        registrar.playToClient(ScanResponsePayload.TYPE, ScanResponsePayload.CODEC);
        registrar.playToServer(
                SettingsRequestPayload.TYPE,
                SettingsRequestPayload.CODEC,
                StorageScannerNeoForgeNetworking::handleSettingsRequest
        );
        registrar.playToClient(SettingsResponsePayload.TYPE, SettingsResponsePayload.CODEC);
    }

    /**
     * Each check either sends a failure with the request's id and returns, or falls through to the
     * next, so exactly one reply is sent per request.
     */
    private static void handleRequest(ScanRequestPayload payload, IPayloadContext context) {
        // The cast relies on playToServer registration: these payloads arrive from a connected
        // server player.
        ServerPlayer player = (ServerPlayer) context.player();
        if (!player.isAlive() || player.isSpectator()) {
            sendFailure(player, payload.requestId(), ScanResponsePayload.Status.SERVER_UNAVAILABLE);
            return;
        }

        // The hand comes from the client payload, so the item test below decides whether the
        // scanner is really held there.
        ItemStack scanner = player.getItemInHand(payload.hand());
        if (!scanner.is(StorageScannerNeoForgeItem.ITEM.get())) {
            sendFailure(player, payload.requestId(), ScanResponsePayload.Status.SCANNER_NOT_HELD);
            return;
        }

        // The same stack's cooldown gates repeat scans; a second request within USE_COOLDOWN_TICKS
        // gets COOLDOWN.
        if (player.getCooldowns().isOnCooldown(scanner)) {
            sendFailure(player, payload.requestId(), ScanResponsePayload.Status.COOLDOWN);
            return;
        }

        // The cooldown starts before the scan runs, so it applies even if scanning is slow or
        // fails.
        player.getCooldowns().addCooldown(scanner, ScanLimits.USE_COOLDOWN_TICKS);
        StorageScannerNeoForgeConfig.Settings settings = StorageScannerNeoForgeConfig.settings();
        // The scan is centred on the player's current block position, with radius, container types
        // and extra patterns all taken from one settings snapshot.
        ScanResult result = StorageScannerScanService.scan(
                player.level(),
                player.blockPosition(),
                settings.radius(),
                settings.containerTypes(),
                settings.additionalStoragePatterns()
        );
        PacketDistributor.sendToPlayer(
                player,
                ScanResponsePayload.success(
                        payload.requestId(),
                        result,
                        settings.locateEffectType(),
                        settings.locateEffectDurationSeconds()
                )
        );
    }

    /**
     * Failure replies carry only the id and status, with no scan result.
     */
    private static void sendFailure(ServerPlayer player, int requestId, ScanResponsePayload.Status status) {
        PacketDistributor.sendToPlayer(player, ScanResponsePayload.failure(requestId, status));
    }

    private static void handleSettingsRequest(SettingsRequestPayload payload, IPayloadContext context) {
        // Work is queued with enqueueWork so that config reads and writes happen on the main
        // server thread.
        context.enqueueWork(() -> applySettingsRequest(payload, (ServerPlayer) context.player()));
    }

    private static void applySettingsRequest(SettingsRequestPayload payload, ServerPlayer player) {
        // Players without gamemaster permission receive a denial and nothing else.
        if (!player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            PacketDistributor.sendToPlayer(player, SettingsResponsePayload.denied(payload.requestId()));
            return;
        }

        StorageScannerNeoForgeConfig.Settings current = StorageScannerNeoForgeConfig.settings();
        // A request with save false is a read: the current settings come back unchanged with
        // SUCCESS.
        if (!payload.save()) {
            sendSettings(player, payload.requestId(), SettingsResponsePayload.Status.SUCCESS, current);
            return;
        }

        // The set starts empty, so if both flags are false an empty container selection is saved.
        EnumSet<ContainerType> selectedTypes = EnumSet.noneOf(ContainerType.class);
        if (payload.chests()) {
            selectedTypes.add(ContainerType.CHEST);
        }
        if (payload.barrels()) {
            selectedTypes.add(ContainerType.BARREL);
        }
        // Only IllegalStateException from the update is caught; in that case the reply carries the
        // settings as they were before with SAVE_FAILED.
        try {
            StorageScannerNeoForgeConfig.update(
                    new StorageScannerNeoForgeConfig.Settings(
                            payload.radius(),
                            selectedTypes,
                            StorageBlockPattern.parseList(payload.additionalStoragePatterns()),
                            payload.locateEffectType(),
                            payload.locateEffectDurationSeconds()
                    )
            );
        } catch (IllegalStateException exception) {
            LOGGER.error("Unable to save Storage Scanner settings", exception);
            sendSettings(player, payload.requestId(), SettingsResponsePayload.Status.SAVE_FAILED, current);
            return;
        }

        // The reply is built from the stored config after the update rather than from the request
        // fields.
        StorageScannerNeoForgeConfig.Settings updated = StorageScannerNeoForgeConfig.settings();
        sendSettings(player, payload.requestId(), SettingsResponsePayload.Status.SUCCESS, updated);
    }

    private static void sendSettings(
            ServerPlayer player,
            int requestId,
            SettingsResponsePayload.Status status,
            StorageScannerNeoForgeConfig.Settings settings
    ) {
        // Both factories take identical fields and differ only in status. The chest and barrel
        // flags come from set membership, so a stored set of just CHEST becomes true, false.
        SettingsResponsePayload response = status == SettingsResponsePayload.Status.SAVE_FAILED
                ? SettingsResponsePayload.saveFailed(
                requestId,
                settings.radius(),
                settings.containerTypes().contains(ContainerType.CHEST),
                settings.containerTypes().contains(ContainerType.BARREL),
                settings.patternsText(),
                settings.locateEffectType(),
                settings.locateEffectDurationSeconds()
        )
                : SettingsResponsePayload.success(
                requestId,
                settings.radius(),
                settings.containerTypes().contains(ContainerType.CHEST),
                settings.containerTypes().contains(ContainerType.BARREL),
                settings.patternsText(),
                settings.locateEffectType(),
                settings.locateEffectDurationSeconds()
        );
        PacketDistributor.sendToPlayer(player, response);
    }
}
