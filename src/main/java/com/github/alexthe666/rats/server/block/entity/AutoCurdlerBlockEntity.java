/*
 * Holds two item slots and a 5000-unit fluid tank and returns the same handler objects to every
 * caller; nothing here saves them or moves items between them.
 */
package com.github.alexthe666.rats.server.block.entity;

import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Curdles milk into cheese; other blocks reach its slots and its milk tank.
 */
public class AutoCurdlerBlockEntity extends BlockEntity {
    /**
     * Two slots, indices 0 and 1.
     */
    private final ItemStackHandler items = new ItemStackHandler(2);
    /**
     * Capacity 5000 millibuckets, five buckets at 1000 each.
     */
    private final FluidTank tank = new FluidTank(5000);

    public AutoCurdlerBlockEntity(BlockPos pos, BlockState state) {
        super(RatsBlockEntityRegistry.AUTO_CURDLER.get(), pos, state);
    }

    /**
     * The side is ignored: every face, and null, reach the same two slots.
     */
    public IItemHandler getItemHandler(@Nullable Direction side) {
        return this.items;
    }

    public FluidTank getFluidHandler() {
        return this.tank;
    }
}
