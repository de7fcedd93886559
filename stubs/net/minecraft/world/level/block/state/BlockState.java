package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** Stand-in for the game's block state: a block and the values of its properties. */
public record BlockState(Block block, Map<EnumProperty<?>, Enum<?>> values) {
    public BlockState {
        values = Map.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public <T extends Enum<T>> T getValue(EnumProperty<T> property) {
        Enum<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property.name() + " as it does not exist in " + block);
        }
        return property.type().cast(value);
    }

    /**
     * Takes any enum constant and builds a new state; the game rejects values the property does
     * not allow.
     */
    public <T extends Enum<T>> BlockState setValue(EnumProperty<T> property, T value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property.name() + " as it does not exist in " + block);
        }
        Map<EnumProperty<?>, Enum<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }
}
