package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Stand-in for the client's level; the particles added to it are kept for the host to show. */
public class ClientLevel extends Level {
    private final List<Particle> particles = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(new Particle(particle, x, y, z, getGameTime()));
    }

    /** The particles added since the last call. */
    public List<Particle> takeParticles() {
        List<Particle> taken = List.copyOf(particles);
        particles.clear();
        return taken;
    }

    public record Particle(ParticleOptions type, double x, double y, double z, long gameTime) {
    }
}
