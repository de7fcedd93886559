package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.entity.BarrelBlockEntity;

/** Stand-in for the game's barrel. */
public class BarrelBlock extends Block {
    public BarrelBlock() {
        // Has no facing or open property, unlike the game's barrel.
        super(Map.of(), BarrelBlockEntity::new);
    }
}
