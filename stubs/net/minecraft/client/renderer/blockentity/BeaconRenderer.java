package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** Stand-in for the game's beacon renderer: a submitted beam is collected where the pose stands. */
public final class BeaconRenderer {
    public static final Identifier BEAM_LOCATION = Identifier.withDefaultNamespace("textures/entity/beacon_beam.png");

    private BeaconRenderer() {
    }

    public static void submitBeaconBeam(PoseStack poseStack, SubmitNodeCollector collector, Identifier texture,
            float animationTime, float scale, int bottom, int height, int color, float beamRadius, float glowRadius) {
        // Unlike the game, which draws the beam, this stub records only its origin and height.
        collector.beams().add(new SubmitNodeCollector.Beam(poseStack.translation().add(new Vec3(0, bottom, 0)), height));
    }
}
