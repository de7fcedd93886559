package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the server's level: the blocks and block entities placed in it, and the chunks
 * loaded within the view distance of its players.
 */
public class ServerLevel extends Level {
    public static final int VIEW_DISTANCE_CHUNKS = 6;

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return players.stream().anyMatch(player ->
                Math.abs(Math.floorDiv(player.blockPosition().getX(), 16) - chunkX) <= VIEW_DISTANCE_CHUNKS
                        && Math.abs(Math.floorDiv(player.blockPosition().getZ(), 16) - chunkZ) <= VIEW_DISTANCE_CHUNKS);
    }

    public BlockState getBlockState(BlockPos position) {
        return blocks.getOrDefault(position, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos position) {
        return blockEntities.get(position);
    }

    /** Places the state and the new block entity its block makes, replacing what stood there. */
    public void setBlock(BlockPos position, BlockState state) {
        blocks.put(position, state);
        blockEntities.remove(position);
        BlockEntity blockEntity = state.getBlock().newBlockEntity(position, state);
        if (blockEntity != null) {
            blockEntities.put(position, blockEntity);
        }
    }
}
