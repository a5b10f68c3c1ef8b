package com.github.alexthe666.rats.server.block.entity;

import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The rat hole's block entity; it marks the block for its renderer.
 */
public class RatHoleBlockEntity extends BlockEntity {
    public RatHoleBlockEntity(BlockPos pos, BlockState state) {
        super(RatsBlockEntityRegistry.RAT_HOLE.get(), pos, state);
    }
}
