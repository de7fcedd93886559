/*
 * On each level render-state extraction, advances the locate effects. While one of them exposes an
 * active beacon-beam marker, it adds a beacon render state at the marker. The game's beacon
 * renderer then draws a beam there without a real beacon block.
 */
package com.ixvebex.storagescanner.neoforge.client;

import com.ixvebex.storagescanner.client.StorageScannerLocateEffects;
import com.ixvebex.storagescanner.scan.BlockPosition;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.state.BeaconRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

@EventBusSubscriber(modid = "storagescanner", value = Dist.CLIENT)
public final class StorageScannerNeoForgeLocateRenderer {
    /**
     * Resolved once when the class initialises; if the registry lacks the beacon type,
     * initialisation fails.
     */
    private static final BlockEntityType<?> BEACON_TYPE = BuiltInRegistries.BLOCK_ENTITY_TYPE
            .get(Identifier.withDefaultNamespace("beacon"))
            .orElseThrow(() -> new IllegalStateException("Missing built-in beacon block entity type"))
            .value();

    private StorageScannerNeoForgeLocateRenderer() {
    }

    @SubscribeEvent
    public static void extract(ExtractLevelRenderStateEvent event) {
        ClientLevel level = event.getLevel();
        // Ticking happens before the query, so a marker that expires on this tick does not render.
        StorageScannerLocateEffects.tick(level);
        StorageScannerLocateEffects.activeBeaconBeam(level).ifPresent(marker -> {
            BlockPosition source = marker.position();
            BeaconRenderState state = new BeaconRenderState();
            state.blockPos = new BlockPos(source.x(), source.y(), source.z());
            state.blockEntityType = BEACON_TYPE;
            // Packed maximum block and sky light, so the beam is not darkened by the surrounding
            // lighting.
            state.lightCoords = 0x00F000F0;
            state.animationTime = level.getGameTime();
            state.beamRadiusScale = 1.0F;
            // A single white section from the marker upward, with height clamped to 1..2048.
            // Example: maxY 319 and marker y 64 give 255; a marker at or above maxY gives 1.
            state.sections = List.of(new BeaconRenderState.Section(
                    0x00FFFFFF,
                    Math.max(1, Math.min(2048, level.getMaxY() - source.y()))
            ));
            event.getRenderState().blockEntityRenderStates.add(state);
        });
    }
}
