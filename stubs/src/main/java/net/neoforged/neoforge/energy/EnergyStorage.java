// Stand-in for NeoForge's EnergyStorage: an energy store of a fixed capacity.
package net.neoforged.neoforge.energy;

public class EnergyStorage implements IEnergyStorage {
    private final int capacity;

    public EnergyStorage(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public int getMaxEnergyStored() {
        return capacity;
    }
}
