package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

/** Stand-in for a block state property whose values are the constants of an enum. */
public record EnumProperty<T extends Enum<T>>(String name, Class<T> type) {
    /** Reads a value by its lower-case name, as block states are written in commands. */
    public T parse(String value) {
        return Enum.valueOf(type, value.toUpperCase(Locale.ROOT));
    }
}
