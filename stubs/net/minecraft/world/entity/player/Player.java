package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's player: position, hands, cooldowns and whether it is alive or a
 * spectator. The client's and the server's player are two objects that the host keeps in step,
 * as the game syncs them; they share one cooldown table.
 */
public class Player {
    private final Level level;
    private final ItemCooldowns cooldowns;
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private Vec3 position = Vec3.ZERO;
    private boolean alive = true;
    private boolean spectator;

    public Player(Level level, ItemCooldowns cooldowns) {
        this.level = level;
        this.cooldowns = cooldowns;
    }

    public Level level() {
        return level;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands[hand.ordinal()];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public boolean isAlive() {
        return alive;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public void setState(boolean alive, boolean spectator) {
        this.alive = alive;
        this.spectator = spectator;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z));
    }
}
