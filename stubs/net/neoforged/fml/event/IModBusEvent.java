package net.neoforged.fml.event;

/** Stand-in for NeoForge's marker of events posted on a mod's own bus rather than the game's. */
public interface IModBusEvent {
}
