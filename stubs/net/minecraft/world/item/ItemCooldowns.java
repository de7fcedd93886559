package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the game's per-item cooldowns, counted in ticks. */
public final class ItemCooldowns {
    /**
     * Keyed by item; the game keys by cooldown group.
     */
    private final Map<Item, Long> endTicks = new HashMap<>();
    private long tickCount;

    public boolean isOnCooldown(ItemStack stack) {
        return endTicks.getOrDefault(stack.getItem(), Long.MIN_VALUE) > tickCount;
    }

    public void addCooldown(ItemStack stack, int ticks) {
        endTicks.put(stack.getItem(), tickCount + ticks);
    }

    public void tick() {
        tickCount++;
    }
}
