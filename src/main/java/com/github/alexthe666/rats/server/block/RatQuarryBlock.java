/*
 * Places a quarry block whose block entity ticks only on the server and opens its menu when a
 * player uses it on the server. Two static handlers take NeoForge place and break events and pass
 * the changed position to every quarry block entity in the loaded chunks around it, which marks or
 * clears that cell as player-placed. Failures while opening the menu or scanning chunks are logged
 * with the position and then rethrown.
 */
package com.github.alexthe666.rats.server.block;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;
import com.github.alexthe666.rats.server.block.entity.RatQuarryBlockEntity;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A quarry: rats dig the shaft under it and fill it with what they mine.
 */
public class RatQuarryBlock extends Block implements EntityBlock {
    public RatQuarryBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RatQuarryBlockEntity(pos, state);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so the quarry only ticks on the server; the type test also
        // guards the unchecked cast, which is only reached when the type is the registered quarry
        // type.
        return level.isClientSide() || type != RatsBlockEntityRegistry.RAT_QUARRY.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<RatQuarryBlockEntity>) RatQuarryBlockEntity::tick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        try {
            // Only the server opens the menu, but both sides return SUCCESS so the use is consumed
            // on the client as well.
            if (!level.isClientSide() && level.getBlockEntity(pos) instanceof RatQuarryBlockEntity quarry) {
                player.openMenu(quarry);
            }
            return InteractionResult.SUCCESS;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось открыть карьер {} для игрока {}", pos, player.getUUID(), e);
            throw e;
        }
    }

    // Blocks a player puts into a quarry's shaft are left for the player.
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Only player placements are marked, and the event's level must be a full Level for the
        // quarry calls.
        if (event.getEntity() instanceof Player && event.getLevel() instanceof Level level) {
            forNearbyQuarries(level, event.getPos(), quarry -> quarry.markPlayerPlacedBlock(level, event.getPos()));
        }
    }

    /**
     * Unlike placement, a break by anyone clears the mark.
     */
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof Level level) {
            forNearbyQuarries(level, event.getPos(), quarry -> quarry.clearPlayerPlacedBlock(event.getPos()));
        }
    }

    // A quarry's shaft reaches at most into the chunks around the block.
    private static void forNearbyQuarries(Level level, BlockPos pos, Consumer<RatQuarryBlockEntity> action) {
        try {
            // The shift is floor division by 16, so negative coordinates work: x = 35 gives chunk
            // 2 and chunks 1 to 3 are scanned, x = -1 gives chunk -1 and chunks -2 to 0; nine
            // chunks in all.
            for (int chunkX = (pos.getX() >> 4) - 1; chunkX <= (pos.getX() >> 4) + 1; chunkX++) {
                for (int chunkZ = (pos.getZ() >> 4) - 1; chunkZ <= (pos.getZ() >> 4) + 1; chunkZ++) {
                    // Only chunks already loaded are searched, so a block change never loads or
                    // generates neighbouring chunks.
                    if (level.hasChunk(chunkX, chunkZ)) {
                        // Every quarry in these chunks gets the action, however far it is from the
                        // changed block within them.
                        level.getChunk(chunkX, chunkZ).getBlockEntities().values().stream()
                                .filter(RatQuarryBlockEntity.class::isInstance)
                                .forEach(blockEntity -> action.accept((RatQuarryBlockEntity) blockEntity));
                    }
                }
            }
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось обновить пометки карьеров у блока {}", pos, e);
            throw e;
        }
    }
}
