// Stand-in for NeoForge's IEnergyStorage: a store of energy that other blocks can reach.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    int getMaxEnergyStored();
}
