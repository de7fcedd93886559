package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in for the game's level: a dimension with a build height, a world border and a game time. */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    /**
     * The same build range holds for every dimension here; the game takes it from each dimension's
     * type.
     */
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;
    private static final int WORLD_BORDER = 30_000_000;

    private final ResourceKey<Level> dimension;
    private long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract boolean isClientSide();

    public long getGameTime() {
        return gameTime;
    }

    public void tick() {
        gameTime++;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MIN_Y + HEIGHT - 1;
    }

    public boolean isInWorldBounds(BlockPos position) {
        return position.getY() >= getMinY() && position.getY() <= getMaxY()
                && position.getX() >= -WORLD_BORDER && position.getX() < WORLD_BORDER
                && position.getZ() >= -WORLD_BORDER && position.getZ() < WORLD_BORDER;
    }
}
