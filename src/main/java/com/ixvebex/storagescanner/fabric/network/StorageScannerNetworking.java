/*
 * Registers the Storage Scanner's custom payload types and the server-side receivers that answer
 * scan and settings requests. Each receiver queues its handler on the server's task executor. A
 * scan request must pass, in order, a client-capability check, a living non-spectator check, a
 * held-scanner check and a cooldown check; the scan then runs with the current configuration and
 * the result goes back with the configured locate effect. A settings request needs gamemaster
 * permission. It either returns the current settings or rebuilds and stores them from the payload,
 * then replies with what the configuration holds afterwards.
 */
package com.ixvebex.storagescanner.fabric.network;

import com.ixvebex.storagescanner.fabric.config.StorageScannerConfig;
import com.ixvebex.storagescanner.fabric.item.StorageScannerItem;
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

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StorageScannerNetworking {
    private static final Logger LOGGER = LoggerFactory.getLogger("Storage Scanner");

    private StorageScannerNetworking() {
    }

    public static void register() {
        PayloadTypeRegistry.serverboundPlay().register(
                ScanRequestPayload.TYPE,
                ScanRequestPayload.CODEC
        );
        // The scan response uses registerLarge with MAX_PAYLOAD_SIZE because a result with many
        // containers and stacks can exceed the normal custom payload limit.
        PayloadTypeRegistry.clientboundPlay().registerLarge(
                ScanResponsePayload.TYPE,
                ScanResponsePayload.CODEC,
                ScanResponsePayload.MAX_PAYLOAD_SIZE
        );
        PayloadTypeRegistry.serverboundPlay().register(
                SettingsRequestPayload.TYPE,
                SettingsRequestPayload.CODEC
        );
        PayloadTypeRegistry.clientboundPlay().register(
                SettingsResponsePayload.TYPE,
                SettingsResponsePayload.CODEC
        );

        // Fabric returns false when a receiver for the type already exists, so calling register()
        // twice fails here instead of silently keeping the first handler.
        boolean receiverRegistered = ServerPlayNetworking.registerGlobalReceiver(
                ScanRequestPayload.TYPE,
                (payload, context) -> context.server().execute(() -> handleRequest(
                        payload,
                        context.player(),
                        context.responseSender())));
        if (!receiverRegistered) {
            throw new IllegalStateException("Unable to register Storage Scanner request receiver");
        }
        receiverRegistered = ServerPlayNetworking.registerGlobalReceiver(
                SettingsRequestPayload.TYPE,
                (payload, context) -> context.server().execute(() ->
                        handleSettingsRequest(payload, context.player())));
        if (!receiverRegistered) {
            throw new IllegalStateException("Unable to register Storage Scanner settings receiver");
        }
    }

    private static void handleRequest(
            ScanRequestPayload payload,
            ServerPlayer player,
            PacketSender sender
    ) {
        // A client that never declared it can receive scan responses could not be sent any reply,
        // including a failure, so it is disconnected with a translatable reason.
        if (!ServerPlayNetworking.canSend(player, ScanResponsePayload.TYPE)) {
            sender.disconnect(Component.translatable(
                    "network.storagescanner.incompatible_client"
            ));
            return;
        }

        if (!player.isAlive() || player.isSpectator()) {
            sendFailure(player, payload.requestId(), ScanResponsePayload.Status.SERVER_UNAVAILABLE);
            return;
        }

        // The hand comes from the client; the item is re-checked against what the server sees in
        // that hand.
        ItemStack scanner = player.getItemInHand(payload.hand());
        if (scanner.getItem() != StorageScannerItem.ITEM) {
            sendFailure(player, payload.requestId(), ScanResponsePayload.Status.SCANNER_NOT_HELD);
            return;
        }

        if (player.getCooldowns().isOnCooldown(scanner)) {
            sendFailure(player, payload.requestId(), ScanResponsePayload.Status.COOLDOWN);
            return;
        }

        // The cooldown is set before scanning, so a repeat request within USE_COOLDOWN_TICKS gets
        // COOLDOWN even while this scan is still being built.
        player.getCooldowns().addCooldown(scanner, ScanLimits.USE_COOLDOWN_TICKS);

        ServerLevel level = player.level();
        // Settings are read once so the scan parameters and the effect fields in the reply come
        // from the same snapshot.
        StorageScannerConfig.Settings settings = StorageScannerConfig.settings();
        // The scan is centred on the player's block position in the player's current level.
        ScanResult result = StorageScannerScanService.scan(
                level,
                player.blockPosition(),
                settings.radius(),
                settings.containerTypes(),
                settings.additionalStoragePatterns()
        );

        ServerPlayNetworking.send(player, ScanResponsePayload.success(
                payload.requestId(),
                result,
                settings.locateEffectType(),
                settings.locateEffectDurationSeconds()
        ));
    }

    /**
     * Only non-success statuses may be passed; ScanResponsePayload.failure rejects SUCCESS.
     */
    private static void sendFailure(
            ServerPlayer player,
            int requestId,
            ScanResponsePayload.Status status
    ) {
        ServerPlayNetworking.send(
                player,
                ScanResponsePayload.failure(requestId, status)
        );
    }

    private static void handleSettingsRequest(
            SettingsRequestPayload payload,
            ServerPlayer player
    ) {
        if (!player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            ServerPlayNetworking.send(player, SettingsResponsePayload.denied(payload.requestId()));
            return;
        }

        StorageScannerConfig.Settings current = StorageScannerConfig.settings();
        // With save false, the request is a read-only fetch and every other field in the payload
        // is ignored.
        if (!payload.save()) {
            sendSettings(player, payload.requestId(), SettingsResponsePayload.Status.SUCCESS, current);
            return;
        }

        // The two flags are turned into a set, so chests=true and barrels=false gives {CHEST}, and
        // both false gives an empty set.
        EnumSet<ContainerType> selectedTypes = EnumSet.noneOf(ContainerType.class);
        if (payload.chests()) {
            selectedTypes.add(ContainerType.CHEST);
        }
        if (payload.barrels()) {
            selectedTypes.add(ContainerType.BARREL);
        }

        // Only IllegalStateException from the update becomes SAVE_FAILED; any other exception
        // leaves this task without a reply.
        try {
            StorageScannerConfig.update(new StorageScannerConfig.Settings(
                    payload.radius(),
                    selectedTypes,
                    StorageBlockPattern.parseList(payload.additionalStoragePatterns()),
                    payload.locateEffectType(),
                    payload.locateEffectDurationSeconds()
            ));
        } catch (IllegalStateException exception) {
            LOGGER.error("Unable to save Storage Scanner settings", exception);
            // The settings from before the attempt are sent back so the client can show what is
            // still in effect.
            sendSettings(player, payload.requestId(), SettingsResponsePayload.Status.SAVE_FAILED, current);
            return;
        }
        // Settings are re-read after the update rather than reusing the constructed object, so the
        // reply shows whatever the configuration actually stored.
        StorageScannerConfig.Settings updated = StorageScannerConfig.settings();
        sendSettings(player, payload.requestId(), SettingsResponsePayload.Status.SUCCESS, updated);
    }

    private static void sendSettings(
            ServerPlayer player,
            int requestId,
            SettingsResponsePayload.Status status,
            StorageScannerConfig.Settings settings
    ) {
        // Any status other than SAVE_FAILED is built with the success factory. The container-type
        // set is flattened back into the two chest and barrel booleans that the settings payload
        // carries.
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
        ServerPlayNetworking.send(player, response);
    }
}
