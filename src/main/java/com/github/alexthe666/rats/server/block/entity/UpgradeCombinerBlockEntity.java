/*
 * Holds three item slots and returns the same handler to every caller, whatever the side.
 */
package com.github.alexthe666.rats.server.block.entity;

import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Combines rat upgrades; other blocks reach its slots.
 */
public class UpgradeCombinerBlockEntity extends BlockEntity {
    /**
     * Three slots, indices 0 to 2.
     */
    private final ItemStackHandler items = new ItemStackHandler(3);

    public UpgradeCombinerBlockEntity(BlockPos pos, BlockState state) {
        super(RatsBlockEntityRegistry.UPGRADE_COMBINER.get(), pos, state);
    }

    /**
     * The side is ignored; every face reaches all three slots.
     */
    public IItemHandler getItemHandler(@Nullable Direction side) {
        return this.items;
    }
}
