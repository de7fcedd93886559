package net.neoforged.neoforge.network.handling;

import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;

/** Stand-in for NeoForge's context of a received payload: the receiving side's player and thread. */
public interface IPayloadContext {
    Player player();

    void enqueueWork(Runnable task);

    static IPayloadContext of(Player player, Consumer<Runnable> mainThread) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public void enqueueWork(Runnable task) {
                mainThread.accept(task);
            }
        };
    }
}
