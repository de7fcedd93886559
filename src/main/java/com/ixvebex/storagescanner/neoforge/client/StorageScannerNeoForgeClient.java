/*
 * Coordinates the client side of two exchanges with the server: a scan and a settings exchange,
 * each matched by request id. Using the scanner item opens a scanner screen, sends a scan request,
 * and sends a settings probe whose reply enables or disables the config button. The same settings
 * channel also opens the config screen and carries saves. Static fields hold the single
 * outstanding id for each exchange and decide how the next reply is handled. A screen's cancel
 * callback clears that state so late replies are dropped.
 */
package com.ixvebex.storagescanner.neoforge.client;

import com.ixvebex.storagescanner.client.StorageScannerConfigScreen;
import com.ixvebex.storagescanner.client.StorageScannerScreen;
import com.ixvebex.storagescanner.neoforge.item.StorageScannerNeoForgeItem;
import com.ixvebex.storagescanner.network.ScanRequestPayload;
import com.ixvebex.storagescanner.network.ScanResponsePayload;
import com.ixvebex.storagescanner.network.SettingsRequestPayload;
import com.ixvebex.storagescanner.network.SettingsResponsePayload;
import com.ixvebex.storagescanner.scan.LocateEffectType;
import com.ixvebex.storagescanner.scan.ScanLimits;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "storagescanner", value = Dist.CLIENT)
public final class StorageScannerNeoForgeClient {
    /**
     * Counter for scan ids; it wraps to 1 rather than 0, so 0 can mean "nothing pending".
     */
    private static int nextRequestId;
    /**
     * Id of the scan awaiting a reply, or 0. It is cleared on a shown success or on cancel; an
     * error reply leaves it set until the screen cancels.
     */
    private static int pendingRequestId;
    private static StorageScannerScreen activeScreen;
    /**
     * Same wrap-to-1 counter scheme as the scan ids, kept separately for settings exchanges.
     */
    private static int nextSettingsRequestId;
    private static int pendingSettingsRequestId;
    /**
     * These two flags choose what a matching settings reply does: report a save, open the config
     * screen, or (both false) only update config access.
     */
    private static boolean pendingSettingsSave;
    private static boolean openConfigWhenReceived;
    /**
     * The most recently opened config screen; save replies are routed here.
     */
    private static StorageScannerConfigScreen configScreen;
    /**
     * The scanner screen whose config access is updated by settings replies and which becomes the
     * config screen's parent.
     */
    private static StorageScannerScreen configParent;

    private StorageScannerNeoForgeClient() {
    }

    @SubscribeEvent
    public static void registerPayloadHandlers(RegisterClientPayloadHandlersEvent event) {
        // Item use on the client is routed to request, so the item triggers a scan through this
        // class.
        StorageScannerNeoForgeItem.registerClientUseHandler(StorageScannerNeoForgeClient::request);
        event.register(ScanResponsePayload.TYPE, StorageScannerNeoForgeClient::receive);
        event.register(SettingsResponsePayload.TYPE, StorageScannerNeoForgeClient::receiveSettings);
    }

    public static void request(InteractionHand hand) {
        // Ignores further uses while a scan is outstanding, so repeated clicks cannot start
        // overlapping scans.
        if (pendingRequestId != 0) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // Example: after Integer.MAX_VALUE the next id is 1, never 0 or a negative overflow.
        nextRequestId = nextRequestId == Integer.MAX_VALUE ? 1 : nextRequestId + 1;
        int requestId = nextRequestId;
        pendingRequestId = requestId;
        StorageScannerScreen screen = new StorageScannerScreen(
                requestId,
                StorageScannerNeoForgeClient::cancel,
                StorageScannerNeoForgeClient::openConfig
        );
        // The screen is shown before the connection check so the no-connection error has somewhere
        // to appear.
        client.setScreenAndShow(screen);
        activeScreen = screen;
        if (client.getConnection() == null) {
            screen.showError(Component.translatable("screen.storagescanner.error.no_connection"));
            return;
        }
        // The settings probe goes out before the scan request, and both share the new screen as
        // their target.
        requestConfigAccess(screen);
        ClientPacketDistributor.sendToServer(new ScanRequestPayload(requestId, hand));
    }

    private static void receive(ScanResponsePayload payload, IPayloadContext context) {
        // Drops replies for an older or cancelled scan; after cancel, pendingRequestId is 0, so no
        // real id matches.
        if (payload.requestId() != pendingRequestId || activeScreen == null) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (payload.status() == ScanResponsePayload.Status.SUCCESS) {
            // Dimension ids are compared as strings; if the player left the world or changed
            // dimension, the result is discarded and an error is shown instead.
            if (client.level == null || !Objects.equals(
                    client.level.dimension().identifier().toString(),
                    payload.result().dimensionId().toString()
            )) {
                activeScreen.showError(Component.translatable("screen.storagescanner.error.world_changed"));
                return;
            }
            activeScreen.showResult(
                    payload.result(),
                    payload.locateEffectType(),
                    payload.locateEffectDurationSeconds()
            );
            pendingRequestId = 0;
            return;
        }

        // The switch must cover every status; SUCCESS was handled above, so reaching it here means
        // a status that should carry a result does not.
        Component message = switch (payload.status()) {
            case SCANNER_NOT_HELD -> Component.translatable("screen.storagescanner.error.not_held");
            case COOLDOWN -> Component.translatable("screen.storagescanner.error.cooldown");
            case SERVER_UNAVAILABLE -> Component.translatable("screen.storagescanner.error.unavailable");
            case SUCCESS -> throw new IllegalStateException("Successful response is missing its result");
        };
        activeScreen.showError(message);
    }

    /**
     * With no connection this does nothing and leaves the current settings state untouched.
     */
    private static void requestConfigAccess(StorageScannerScreen parent) {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) {
            return;
        }
        configParent = parent;
        // Both flags false marks this as a probe: the reply only sets the parent's config access.
        // The payload values are placeholders because the save flag is false.
        openConfigWhenReceived = false;
        pendingSettingsSave = false;
        nextSettingsRequestId = nextSettingsRequestId == Integer.MAX_VALUE ? 1 : nextSettingsRequestId + 1;
        pendingSettingsRequestId = nextSettingsRequestId;
        ClientPacketDistributor.sendToServer(new SettingsRequestPayload(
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
        // Refuses while any settings exchange is outstanding, including the initial probe, so the
        // config button does nothing until that reply arrives.
        if (parent == null || pendingSettingsRequestId != 0) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) {
            parent.setConfigAccess(false);
            return;
        }
        configParent = parent;
        openConfigWhenReceived = true;
        pendingSettingsSave = false;
        nextSettingsRequestId = nextSettingsRequestId == Integer.MAX_VALUE ? 1 : nextSettingsRequestId + 1;
        pendingSettingsRequestId = nextSettingsRequestId;
        ClientPacketDistributor.sendToServer(new SettingsRequestPayload(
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
        // Allows one settings exchange at a time; a second save press while one is pending is
        // ignored.
        if (pendingSettingsRequestId != 0) {
            return;
        }
        if (Minecraft.getInstance().getConnection() == null) {
            screen.showConnectionError();
            return;
        }
        // A save request carries the screen's values with the save flag true; its reply is
        // reported on configScreen rather than opening anything.
        pendingSettingsSave = true;
        openConfigWhenReceived = false;
        nextSettingsRequestId = nextSettingsRequestId == Integer.MAX_VALUE ? 1 : nextSettingsRequestId + 1;
        pendingSettingsRequestId = nextSettingsRequestId;
        ClientPacketDistributor.sendToServer(new SettingsRequestPayload(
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

    private static void receiveSettings(SettingsResponsePayload payload, IPayloadContext context) {
        // Runs the handling through enqueueWork, which schedules it on the main client thread,
        // because it creates and updates screens.
        context.enqueueWork(() -> applySettingsResponse(payload));
    }

    private static void applySettingsResponse(SettingsResponsePayload payload) {
        if (payload.requestId() != pendingSettingsRequestId) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // The flags are copied before being reset, so the branches below see the mode of the
        // request that matched.
        boolean saving = pendingSettingsSave;
        boolean opening = openConfigWhenReceived;
        pendingSettingsRequestId = 0;
        pendingSettingsSave = false;
        openConfigWhenReceived = false;
        // A denial turns off config access on the parent and, for a save, also tells the open
        // config screen.
        if (payload.status() == SettingsResponsePayload.Status.DENIED) {
            if (configParent != null) {
                configParent.setConfigAccess(false);
            }
            if (saving && configScreen != null) {
                configScreen.showDenied();
            }
            return;
        }
        // For saves, every status except DENIED goes to showSaveResult, which handles its details.
        if (saving) {
            if (configScreen != null) {
                configScreen.showSaveResult(payload);
            }
            return;
        }
        // Only a successful reply to an open request shows the config screen. Any other open reply
        // falls through and updates config access instead.
        if (opening && configParent != null && payload.status() == SettingsResponsePayload.Status.SUCCESS) {
            configScreen = new StorageScannerConfigScreen(
                    configParent,
                    payload,
                    StorageScannerNeoForgeClient::saveConfig
            );
            client.setScreenAndShow(configScreen);
            return;
        }
        if (configParent != null) {
            configParent.setConfigAccess(payload.status() == SettingsResponsePayload.Status.SUCCESS);
        }
    }

    private static void cancel(int requestId) {
        // If the scanner screen closes while its config open is pending, that request is
        // abandoned, so its reply no longer matches and cannot open a screen on a closed parent.
        if (openConfigWhenReceived && activeScreen == configParent) {
            pendingSettingsRequestId = 0;
            openConfigWhenReceived = false;
            configParent = null;
        }
        // Only the screen's own current scan is cleared, so an older screen closing cannot cancel
        // a newer request.
        if (pendingRequestId == requestId) {
            pendingRequestId = 0;
            activeScreen = null;
        }
    }
}
