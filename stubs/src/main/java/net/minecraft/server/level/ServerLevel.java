// Stand-in for Minecraft's ServerLevel: the level the server ticks, with its saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final DimensionDataStorage dataStorage;

    public ServerLevel() {
        this(OVERWORLD, new HashMap<>());
    }

    /**
     * savedFiles plays the level's data folder: a level made on the same map loads what the
     * last one saved.
     */
    public ServerLevel(ResourceKey<Level> dimension, Map<String, CompoundTag> savedFiles) {
        super(dimension, false);
        this.dataStorage = new DimensionDataStorage(savedFiles, registryAccess());
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public List<ServerPlayer> players() {
        return entities.stream().filter(entity -> entity instanceof ServerPlayer && !entity.isRemoved()).map(entity -> (ServerPlayer) entity).toList();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /**
     * One game tick: day time, then block entity tickers, then entities; removed entities leave.
     */
    public void tick() {
        // Day time always advances here; the game advances it only while the daylight cycle game
        // rule is on.
        dayTime++;
        // Block entities tick before entities here, the reverse of the game, which ticks entities
        // first.
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (!blockEntity.isRemoved() && blockEntity.getBlockState().getBlock() instanceof EntityBlock block) {
                tickBlockEntity(block, blockEntity);
            }
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, T blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, blockEntity.getBlockState(), (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
        }
    }

}
