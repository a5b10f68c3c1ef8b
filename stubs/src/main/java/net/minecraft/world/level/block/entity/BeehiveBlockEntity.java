// Stand-in for Minecraft's BeehiveBlockEntity: stores bees and lets them out into the level.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class BeehiveBlockEntity extends BlockEntity {
    private final List<CompoundTag> stored = new ArrayList<>();

    public BeehiveBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BEEHIVE, pos, state);
    }

    public boolean isEmpty() {
        return stored.isEmpty();
    }

    /**
     * Unlike the game's three-bee cap, there is no limit here.
     */
    public void addOccupant(Entity bee) {
        CompoundTag tag = new CompoundTag();
        bee.save(tag);
        stored.add(tag);
        bee.discard();
        setChanged();
    }

    // Private as in the game, so only reflection reaches it.
    private List<Entity> releaseAllOccupants(BlockState state, BeeReleaseStatus status) {
        // Ignores state and status and puts every bee above the hive, while the game uses the
        // hive's facing side.
        List<Entity> released = new ArrayList<>();
        if (level == null) {
            return released;
        }
        for (CompoundTag tag : stored) {
            Entity.create(tag, level).ifPresent(bee -> {
                BlockPos front = worldPosition.above();
                bee.setPos(front.getX() + 0.5, front.getY(), front.getZ() + 0.5);
                level.addFreshEntity(bee);
                released.add(bee);
            });
        }
        stored.clear();
        setChanged();
        return released;
    }

    public enum BeeReleaseStatus {
        HONEY_DELIVERED,
        BEE_RELEASED,
        EMERGENCY
    }
}
