package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's particle options: which particle to show. */
public record ParticleOptions(Identifier id) {
}
