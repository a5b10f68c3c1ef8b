// Stand-in for Jade's BlockAccessor: the looked-at block, its block entity and the server's data for it.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public interface BlockAccessor {
    @Nullable
    BlockEntity getBlockEntity();

    BlockPos getPosition();

    CompoundTag getServerData();
}
