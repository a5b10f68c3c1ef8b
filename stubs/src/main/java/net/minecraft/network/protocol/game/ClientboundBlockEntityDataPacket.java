// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's data on its way to clients.
package net.minecraft.network.protocol.game;

import java.util.function.BiFunction;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket {
    /**
     * Only the tag is kept; the game's packet also carries the block position and the block entity
     * type.
     */
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(CompoundTag tag) {
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return create(blockEntity, BlockEntity::getUpdateTag);
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity, BiFunction<BlockEntity, RegistryAccess, CompoundTag> writer) {
        return new ClientboundBlockEntityDataPacket(writer.apply(blockEntity, blockEntity.getLevel().registryAccess()));
    }

    public CompoundTag getTag() {
        return tag;
    }
}
