/*
 * Places the Ratlantis token, whose block entity advances its spin and tick count on every tick,
 * on the client as on the server.
 */
package com.github.alexthe666.rats.server.block;

import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;
import com.github.alexthe666.rats.server.block.entity.RatlantisTokenBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The Ratlantis token: it spins, and cheese grows on it.
 */
public class RatlantisTokenBlock extends Block implements EntityBlock {
    public RatlantisTokenBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RatlantisTokenBlockEntity(pos, state);
    }

    // The spin is only seen, so it runs on whichever side ticks the token.
    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A mismatched type gets null, so the unchecked cast is only reached when the requested
        // type is the token's own.
        return type != RatsBlockEntityRegistry.RATLANTIS_TOKEN.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<RatlantisTokenBlockEntity>) RatlantisTokenBlockEntity::tick;
    }
}
