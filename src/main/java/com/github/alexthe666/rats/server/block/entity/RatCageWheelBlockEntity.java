/*
 * Holds a single energy store and hands the same object to anyone who asks for it.
 */
package com.github.alexthe666.rats.server.block.entity;

import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * A wheel a rat runs in; other blocks draw on its energy store.
 */
public class RatCageWheelBlockEntity extends BlockEntity {
    /**
     * The one-argument constructor sets capacity, maximum receive and maximum extract all to 1000
     * and starts empty.
     */
    private final EnergyStorage energy = new EnergyStorage(1000);

    public RatCageWheelBlockEntity(BlockPos pos, BlockState state) {
        super(RatsBlockEntityRegistry.RAT_CAGE_WHEEL.get(), pos, state);
    }

    /**
     * Returns the live store, so what callers insert or extract changes this wheel's energy.
     */
    public IEnergyStorage getEnergyStorage() {
        return this.energy;
    }
}
