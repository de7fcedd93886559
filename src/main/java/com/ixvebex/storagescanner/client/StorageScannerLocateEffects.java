/*
 * Keeps at most one located-storage marker in a static field. The show method replaces it, tick
 * expires it by level game time, and for the particle type tick also re-emits particles every 10
 * ticks. The activeBeaconBeam method returns the marker only when it is a beacon beam. A marker is
 * dropped once tick is called with a different level, and because markers are immutable records,
 * each particle refresh swaps in a new one carrying the updated tick.
 */
package com.ixvebex.storagescanner.client;

import com.ixvebex.storagescanner.scan.BlockPosition;
import com.ixvebex.storagescanner.scan.LocateEffectType;
import com.ixvebex.storagescanner.scan.ScanLimits;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;

/** Finite client-side markers for located storage positions. */
public final class StorageScannerLocateEffects {
    private static final long PARTICLE_INTERVAL_TICKS = 10L;

    /**
     * Single marker shared by all methods; showing a new position discards the previous one.
     */
    private static Marker activeMarker;

    private StorageScannerLocateEffects() {}

    public static void show(ClientLevel level, BlockPosition position, LocateEffectType effectType, int durationSeconds) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(position, "position");
        Objects.requireNonNull(effectType, "effectType");
        if (durationSeconds < ScanLimits.MIN_LOCATE_EFFECT_DURATION_SECONDS
                || durationSeconds > ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS) {
            throw new IllegalArgumentException("Locate effect duration is outside supported bounds");
        }

        // Seconds convert at 20 ticks each, so 5 seconds starting at tick 1000 expire at tick
        // 1100. The start tick also serves as the last particle tick because HAPPY_VILLAGER
        // particles are emitted immediately.
        long startTick = level.getGameTime();
        activeMarker = new Marker(level, position, effectType,
                startTick + durationSeconds * 20L, startTick);
        if (effectType == LocateEffectType.HAPPY_VILLAGER) {
            emitParticles(level, position);
        }
    }

    public static void tick(ClientLevel level) {
        if (activeMarker == null) {
            return;
        }
        // A different level object clears the marker as well as reaching the expiry tick.
        if (activeMarker.level() != level || level.getGameTime() >= activeMarker.expiresAtTick()) {
            activeMarker = null;
            return;
        }
        if (activeMarker.effectType() == LocateEffectType.HAPPY_VILLAGER
                && level.getGameTime() - activeMarker.lastParticleTick() >= PARTICLE_INTERVAL_TICKS) {
            emitParticles(level, activeMarker.position());
            activeMarker = new Marker(
                    activeMarker.level(),
                    activeMarker.position(),
                    activeMarker.effectType(),
                    activeMarker.expiresAtTick(),
                    level.getGameTime());
        }
    }

    public static Optional<Marker> activeBeaconBeam(ClientLevel level) {
        // Ticks first, so an expired marker or one from another level is cleared before the check.
        tick(level);
        return activeMarker != null && activeMarker.effectType() == LocateEffectType.BEACON_BEAM
                ? Optional.of(activeMarker)
                : Optional.empty();
    }

    private static void emitParticles(ClientLevel level, BlockPosition position) {
        double centerX = position.x() + 0.5D;
        double centerZ = position.z() + 0.5D;
        // Places twelve particles 30 degrees apart on a circle of radius 0.65 around the block
        // center, at heights cycling through 1.05, 1.23 and 1.41 above the block's y.
        for (int index = 0; index < 12; index++) {
            double angle = Math.PI * 2.0D * index / 12.0D;
            double x = centerX + Math.cos(angle) * 0.65D;
            double y = position.y() + 1.05D + (index % 3) * 0.18D;
            double z = centerZ + Math.sin(angle) * 0.65D;
            level.addParticle(ParticleTypes.HAPPY_VILLAGER, x, y, z, 0.0D, 0.04D, 0.0D);
        }
    }

    public record Marker(
            ClientLevel level,
            BlockPosition position,
            LocateEffectType effectType,
            long expiresAtTick,
            long lastParticleTick) {
    }
}
