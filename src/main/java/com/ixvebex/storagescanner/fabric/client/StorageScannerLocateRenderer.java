/*
 * Draws a beacon beam above the active locate marker during each level render, after letting
 * StorageScannerLocateEffects update against the current level; nothing is drawn without a level
 * or an active marker.
 */
package com.ixvebex.storagescanner.fabric.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ixvebex.storagescanner.client.StorageScannerLocateEffects;
import com.ixvebex.storagescanner.scan.BlockPosition;

import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.world.phys.Vec3;

public final class StorageScannerLocateRenderer {
    private StorageScannerLocateRenderer() {
    }

    /**
     * Must run once; StorageScannerClient.register calls it.
     */
    public static void register() {
        LevelRenderEvents.COLLECT_SUBMITS.register(
                StorageScannerLocateRenderer::render
        );
    }

    private static void render(LevelRenderContext context) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        // Runs on every pass of this hook, before the marker is queried.
        StorageScannerLocateEffects.tick(level);
        Optional<StorageScannerLocateEffects.Marker> activeMarker =
                StorageScannerLocateEffects.activeBeaconBeam(level);
        if (activeMarker.isEmpty()) {
            return;
        }

        BlockPosition position = activeMarker.get().position();
        Vec3 cameraPosition = context.levelState().cameraRenderState.pos;
        PoseStack poseStack = context.poseStack();
        // The translation is pushed and popped so it stays local to the beam; it centres the beam
        // on the block in x and z and starts it at the block's bottom, relative to the camera.
        poseStack.pushPose();
        poseStack.translate(
                position.x() + 0.5 - cameraPosition.x,
                position.y() - cameraPosition.y,
                position.z() + 0.5 - cameraPosition.z
        );
        // Beam height reaches the top of the world, clamped to 1..2048; for example, maxY 320 and
        // y 64 give 256, while a marker at or above maxY still gets 1.
        BeaconRenderer.submitBeaconBeam(
                poseStack,
                context.submitNodeCollector(),
                BeaconRenderer.BEAM_LOCATION,
                level.getGameTime(),
                1.0F,
                0,
                Math.max(
                        1,
                        Math.min(2_048, level.getMaxY() - position.y())
                ),
                0xFFFFFF,
                0.2F,
                0.25F
        );
        poseStack.popPose();
    }
}
