package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Stand-in for the game's bootstrap: fills the built-in registries before any mod loads. */
public final class Bootstrap {
    private Bootstrap() {
    }

    public static void bootStrap() {
        // Reading one field of each holder runs its registrations.
        java.util.Objects.requireNonNull(Blocks.AIR);
        java.util.Objects.requireNonNull(Items.BARRIER);
        java.util.Objects.requireNonNull(BlockEntityType.BEACON);
    }
}
