package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's particle types; a particle type is known by its id alone here. */
public final class ParticleTypes {
    public static final ParticleOptions HAPPY_VILLAGER =
            new ParticleOptions(Identifier.withDefaultNamespace("happy_villager"));

    private ParticleTypes() {
    }
}
