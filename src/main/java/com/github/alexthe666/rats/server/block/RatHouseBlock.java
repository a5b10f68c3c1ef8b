/*
 * Makes the rat house a facing block whose block entity holds one rat. On the server, hand use
 * passes the rat riding the player to the block entity to bind or unbind it, or takes the held rat
 * out. The server-side ticker drives the block entity. Removing the block releases the rat at the
 * entry cell worked out by getEntryCenter.
 */
package com.github.alexthe666.rats.server.block;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;
import com.github.alexthe666.rats.server.block.entity.RatHouseBlockEntity;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A house for one rat. Rats go in and out through the cell in front of the side it faces.
 */
public class RatHouseBlock extends Block implements EntityBlock {
    /**
     * Only the four horizontal directions, since the entry cell must lie beside the house.
     */
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    public RatHouseBlock(Properties properties) {
        super(properties);
    }

    public static Vec3 getEntryCenter(BlockState state, BlockPos pos) {
        // Worked example: a house at (10, 64, 5) facing north has its entry cell at (10, 64, 4),
        // whose centre is (10.5, 64.5, 4.5).
        return Vec3.atCenterOf(pos.relative(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RatHouseBlockEntity(pos, state);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Same server-only pattern as the feeder: the ticker is null on the client or for any
        // other block entity type, so the cast to T happens only when the types match.
        return level.isClientSide() || type != RatsBlockEntityRegistry.RAT_HOUSE.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<RatHouseBlockEntity>) RatHouseBlockEntity::tick;
    }

    /**
     * With one of the player's rats on the shoulder: binds it, or unbinds it when sneaking. With
     * an empty hand and no rat: takes the sleeping rat out.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        try {
            // The client stops here with SUCCESS, and a missing or foreign block entity is handled
            // the same way.
            if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof RatHouseBlockEntity house)) {
                return InteractionResult.SUCCESS;
            }
            // Only the first owned TamedRat among the passengers is used, because the loop returns
            // right after it. Rats owned by someone else are skipped.
            for (Entity passenger : player.getPassengers()) {
                if (passenger instanceof TamedRat rat && rat.isOwnedBy(player)) {
                    if (player.isShiftKeyDown()) {
                        house.clearBinding(rat, player);
                    } else {
                        house.bindRat(rat, player);
                    }
                    return InteractionResult.SUCCESS;
                }
            }
            // Reached only when no owned rat rides the player. Holding anything in the main hand
            // leaves the house untouched.
            if (player.getMainHandItem().isEmpty()) {
                house.releaseRatToPlayer(player);
            }
            return InteractionResult.SUCCESS;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось использовать домик {} игроком {}", pos, player.getUUID(), e);
            throw e;
        }
    }

    // A rat still inside comes out at the entry, no longer bound, before the block entity goes.
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        try {
            // The block test skips state-only changes such as a new facing, so the house keeps its
            // rat then. The entry is taken from the old state.
            if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof RatHouseBlockEntity house) {
                Vec3 entry = getEntryCenter(state, pos);
                house.releaseRatToWorld(entry.x, entry.y, entry.z);
                house.onRemoved();
            }
            // Runs in every case, state-only changes included, so the base class still does its
            // own removal work.
            super.onRemove(state, level, pos, newState, movedByPiston);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось убрать домик {}", pos, e);
            throw e;
        }
    }
}
