/*
 * Ties the rat hole block to a RatHoleBlockEntity created for each placed block. It adds no
 * ticker, state properties or use handling, so any behaviour lies with that block entity.
 */
package com.github.alexthe666.rats.server.block;

import com.github.alexthe666.rats.server.block.entity.RatHoleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A hole in a wall that rats walk through.
 */
public class RatHoleBlock extends Block implements EntityBlock {
    public RatHoleBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RatHoleBlockEntity(pos, state);
    }
}
