/*
 * Drives the client side of the scanner. Using the held scanner item opens a StorageScannerScreen
 * and sends a ScanRequestPayload. The matching ScanResponsePayload, handled on the client thread,
 * fills that screen with a result or an error. A second exchange of SettingsRequestPayload and
 * SettingsResponsePayload decides whether the screen offers config access, opens
 * StorageScannerConfigScreen, and carries its saves. All state lives in static fields, and each
 * exchange tracks one outstanding request ID, where 0 means none is pending and replies with any
 * other ID are dropped.
 */
package com.ixvebex.storagescanner.fabric.client;

import com.ixvebex.storagescanner.client.StorageScannerConfigScreen;
import com.ixvebex.storagescanner.client.StorageScannerScreen;
import com.ixvebex.storagescanner.fabric.item.StorageScannerItem;
import com.ixvebex.storagescanner.network.ScanRequestPayload;
import com.ixvebex.storagescanner.network.ScanResponsePayload;
import com.ixvebex.storagescanner.network.SettingsRequestPayload;
import com.ixvebex.storagescanner.network.SettingsResponsePayload;
import com.ixvebex.storagescanner.scan.LocateEffectType;
import com.ixvebex.storagescanner.scan.ScanLimits;

import java.util.Objects;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

public final class StorageScannerClient {
    /**
     * Last scan ID issued; it starts at 0, so the first request gets 1.
     */
    private static int nextRequestId;
    /**
     * ID of the scan whose response is awaited, or 0 when none is; while it is non-zero, request
     * ignores further uses of the item.
     */
    private static int pendingRequestId;
    /**
     * Screen that receives the awaited scan response; cancel clears it.
     */
    private static StorageScannerScreen activeScreen;
    private static int nextSettingsRequestId;
    private static int pendingSettingsRequestId;
    /**
     * Together with openConfigWhenReceived, this tells receiveSettings why the pending settings
     * request was sent: a save, an explicit open, or, with both false, the access probe from
     * requestConfigAccess.
     */
    private static boolean pendingSettingsSave;
    private static boolean openConfigWhenReceived;
    /**
     * Config screen last opened; save results and denials are shown on it.
     */
    private static StorageScannerConfigScreen configScreen;
    /**
     * Scan screen whose config access is updated by settings replies and which becomes the parent
     * of a newly opened config screen.
     */
    private static StorageScannerScreen configParent;

    private StorageScannerClient() {
    }

    /**
     * Must run once during client setup; each receiver hands its payload to the client thread with
     * execute, so the handlers below touch screens and static state only from that thread.
     */
    public static void register() {
        StorageScannerLocateRenderer.register();

        if (!ClientPlayNetworking.registerGlobalReceiver(
                ScanResponsePayload.TYPE,
                (payload, context) -> context.client().execute(() -> receive(payload, context.client()))
        )) {
            // A false return means the handler was not registered, so responses of this type would
            // never arrive; failing here stops setup rather than leaving scans waiting.
            throw new IllegalStateException("Unable to register Storage Scanner response receiver");
        }
        if (!ClientPlayNetworking.registerGlobalReceiver(
                SettingsResponsePayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> receiveSettings(payload, context.client())
                )
        )) {
            throw new IllegalStateException("Unable to register Storage Scanner settings response receiver");
        }

        // Only client-side uses of the scanner item are handled; anything else returns PASS so
        // other handlers still see it.
        UseItemCallback.EVENT.register((player, level, hand) -> {
            if (!level.isClientSide() || player.getItemInHand(hand).getItem() != StorageScannerItem.ITEM) {
                return InteractionResult.PASS;
            }
            if (!player.getCooldowns().isOnCooldown(player.getItemInHand(hand))) {
                request(hand);
            }
            // SUCCESS is returned even during a cooldown, so the use is consumed but no request
            // goes out.
            return InteractionResult.SUCCESS;
        });
    }

    private static void request(InteractionHand hand) {
        if (pendingRequestId != 0) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        // IDs wrap from Integer.MAX_VALUE back to 1 and skip 0, so 0 can keep meaning nothing
        // pending; for example, MAX_VALUE is followed by 1, not by MIN_VALUE.
        nextRequestId = nextRequestId == Integer.MAX_VALUE ? 1 : nextRequestId + 1;
        int requestId = nextRequestId;
        pendingRequestId = requestId;
        StorageScannerScreen screen = new StorageScannerScreen(
                requestId,
                StorageScannerClient::cancel,
                StorageScannerClient::openConfig
        );
        // The screen is shown before the connection check so that a missing connection can be
        // reported on it.
        client.setScreenAndShow(screen);
        activeScreen = screen;

        if (client.getConnection() == null || !ClientPlayNetworking.canSend(ScanRequestPayload.TYPE)) {
            // pendingRequestId stays set here until cancel clears it.
            screen.showError(Component.translatable("screen.storagescanner.error.no_connection"));
            return;
        }

        // The settings probe goes out just before the scan request, so the screen learns
        // separately whether config access is allowed.
        requestConfigAccess(screen);
        ClientPlayNetworking.send(new ScanRequestPayload(requestId, hand));
    }

    private static void receive(ScanResponsePayload payload, Minecraft client) {
        // Responses for an older ID, or ones arriving after cancel, are dropped.
        if (payload.requestId() != pendingRequestId || activeScreen == null) {
            return;
        }

        if (payload.status() == ScanResponsePayload.Status.SUCCESS) {
            // A result is shown only if the client is still in the dimension that was scanned,
            // compared as identifier strings; otherwise the world_changed error is shown.
            if (client.level != null && Objects.equals(
                    client.level.dimension().identifier().toString(),
                    payload.result().dimensionId().toString()
            )) {
                activeScreen.showResult(
                        payload.result(),
                        payload.locateEffectType(),
                        payload.locateEffectDurationSeconds()
                );
                // Only a shown result clears the pending ID; the error paths leave it set for
                // cancel to clear.
                pendingRequestId = 0;
            } else {
                activeScreen.showError(Component.translatable("screen.storagescanner.error.world_changed"));
            }
            return;
        }

        Component message = switch (payload.status()) {
            case SCANNER_NOT_HELD -> Component.translatable("screen.storagescanner.error.not_held");
            case COOLDOWN -> Component.translatable("screen.storagescanner.error.cooldown");
            case SERVER_UNAVAILABLE -> Component.translatable("screen.storagescanner.error.unavailable");
            // This case is unreachable after the check above, but the switch expression has to
            // cover every constant.
            case SUCCESS -> throw new IllegalStateException("Successful response is missing its result");
        };
        activeScreen.showError(message);
    }

    /**
     * Sends the probe that decides whether parent offers config access; without a settings channel
     * it sends nothing and leaves parent as it is.
     */
    private static void requestConfigAccess(StorageScannerScreen parent) {
        if (!ClientPlayNetworking.canSend(SettingsRequestPayload.TYPE)) {
            return;
        }

        configParent = parent;
        openConfigWhenReceived = false;
        pendingSettingsSave = false;
        nextSettingsRequestId = nextSettingsRequestId == Integer.MAX_VALUE ? 1 : nextSettingsRequestId + 1;
        pendingSettingsRequestId = nextSettingsRequestId;
        // The write flag is false and default values are sent; saveConfig sends true with the
        // screen's values.
        ClientPlayNetworking.send(new SettingsRequestPayload(
                pendingSettingsRequestId,
                false,
                ScanLimits.DEFAULT_RADIUS,
                false,
                false,
                "",
                LocateEffectType.HAPPY_VILLAGER,
                ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS
        ));
    }

    private static void openConfig(StorageScannerScreen parent) {
        // Refuses while any settings request is pending, including the probe from
        // requestConfigAccess.
        if (parent == null || pendingSettingsRequestId != 0) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null || !ClientPlayNetworking.canSend(SettingsRequestPayload.TYPE)) {
            parent.setConfigAccess(false);
            return;
        }

        configParent = parent;
        // Marks the reply as one that should open the config screen rather than only update
        // access.
        openConfigWhenReceived = true;
        pendingSettingsSave = false;
        nextSettingsRequestId = nextSettingsRequestId == Integer.MAX_VALUE ? 1 : nextSettingsRequestId + 1;
        pendingSettingsRequestId = nextSettingsRequestId;
        ClientPlayNetworking.send(new SettingsRequestPayload(
                pendingSettingsRequestId,
                false,
                ScanLimits.DEFAULT_RADIUS,
                false,
                false,
                "",
                LocateEffectType.HAPPY_VILLAGER,
                ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS
        ));
    }

    private static void saveConfig(StorageScannerConfigScreen screen) {
        // Only one settings request runs at a time; a save attempted while one is pending is
        // ignored.
        if (pendingSettingsRequestId != 0) {
            return;
        }
        if (Minecraft.getInstance().getConnection() == null) {
            screen.showConnectionError();
            return;
        }

        // Set before sending so that receiveSettings routes the reply to the config screen as a
        // save result.
        pendingSettingsSave = true;
        openConfigWhenReceived = false;
        nextSettingsRequestId = nextSettingsRequestId == Integer.MAX_VALUE ? 1 : nextSettingsRequestId + 1;
        pendingSettingsRequestId = nextSettingsRequestId;
        ClientPlayNetworking.send(new SettingsRequestPayload(
                pendingSettingsRequestId,
                true,
                screen.radius(),
                screen.chests(),
                screen.barrels(),
                screen.additionalStoragePatterns(),
                screen.locateEffectType(),
                screen.locateEffectDurationSeconds()
        ));
    }

    private static void receiveSettings(SettingsResponsePayload payload, Minecraft client) {
        // Replies to superseded or cancelled requests are ignored.
        if (payload.requestId() != pendingSettingsRequestId) {
            return;
        }

        // The flags are copied and cleared first, so the handlers below, and any request they
        // start, see nothing pending.
        boolean saving = pendingSettingsSave;
        boolean opening = openConfigWhenReceived;
        pendingSettingsRequestId = 0;
        pendingSettingsSave = false;
        openConfigWhenReceived = false;

        // A denial revokes access on the scan screen and, for a save, is also shown on the config
        // screen.
        if (payload.status() == SettingsResponsePayload.Status.DENIED) {
            if (configParent != null) {
                configParent.setConfigAccess(false);
            }
            if (saving && configScreen != null) {
                configScreen.showDenied();
            }
            return;
        }

        // Non-denied replies are routed by purpose: a save result goes to the config screen
        // whatever its status, an open with SUCCESS shows a new config screen parented to the scan
        // screen, and anything else, including the probe, sets access to whether the status is
        // SUCCESS.
        if (saving) {
            if (configScreen != null) {
                configScreen.showSaveResult(payload);
            }
        } else if (opening && configParent != null
                && payload.status() == SettingsResponsePayload.Status.SUCCESS) {
            configScreen = new StorageScannerConfigScreen(
                    configParent,
                    payload,
                    StorageScannerClient::saveConfig
            );
            client.setScreenAndShow(configScreen);
        } else if (configParent != null) {
            configParent.setConfigAccess(payload.status() == SettingsResponsePayload.Status.SUCCESS);
        }
    }

    /**
     * Called by the scan screen with its own request ID. An open-config request started from that
     * screen is dropped first, so its reply no longer matches. The scan state is cleared only if
     * requestId is still the pending scan.
     */
    static void cancel(int requestId) {
        if (openConfigWhenReceived && activeScreen == configParent) {
            pendingSettingsRequestId = 0;
            openConfigWhenReceived = false;
            configParent = null;
        }
        if (pendingRequestId != requestId) {
            return;
        }

        pendingRequestId = 0;
        activeScreen = null;
    }
}
