package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** Stand-in for the game's chest, which pairs with a neighbour into a double chest. */
public class ChestBlock extends Block {
    public static final EnumProperty<Direction> FACING = new EnumProperty<>("facing", Direction.class);
    public static final EnumProperty<ChestType> TYPE = new EnumProperty<>("type", ChestType.class);

    public ChestBlock() {
        super(Map.of(FACING, Direction.NORTH, TYPE, ChestType.SINGLE), ChestBlockEntity::new);
    }

    /** The side of this half where the other half stands: to the left half's right, and back. */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }
}
