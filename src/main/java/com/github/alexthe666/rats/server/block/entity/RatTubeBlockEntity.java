/*
 * Keeps the entrance side and a mounted flag for a tube, set or cleared by the two setters, marks
 * the block entity changed on each update and writes both to NBT. A missing side is stored as an
 * absent key and read back as null.
 */
package com.github.alexthe666.rats.server.block.entity;

import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Remembers which side of a tube was opened as an entrance for rats.
 */
public class RatTubeBlockEntity extends BlockEntity {
    /**
     * Null means no entrance has been set.
     */
    @Nullable
    private Direction entranceSide;
    private boolean entranceMounted;

    public RatTubeBlockEntity(BlockPos pos, BlockState state) {
        super(RatsBlockEntityRegistry.RAT_TUBE.get(), pos, state);
    }

    public void setEntranceData(Direction side, boolean mounted) {
        this.entranceSide = side;
        this.entranceMounted = mounted;
        // Marking the block entity changed makes sure the chunk is saved with the new values.
        this.setChanged();
    }

    public void clearEntranceMount() {
        this.entranceSide = null;
        this.entranceMounted = false;
        this.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // A null side writes no key, which loading reads back as null.
        if (this.entranceSide != null) {
            // Stored as the direction's 3D index: down 0, up 1, north 2, south 3, west 4, east 5.
            tag.putInt("EntranceSide", this.entranceSide.get3DDataValue());
        }
        tag.putBoolean("EntranceMounted", this.entranceMounted);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // getBoolean gives false when the key is missing, which matches the cleared state.
        this.entranceSide = tag.contains("EntranceSide") ? Direction.from3DDataValue(tag.getInt("EntranceSide")) : null;
        this.entranceMounted = tag.getBoolean("EntranceMounted");
    }
}
