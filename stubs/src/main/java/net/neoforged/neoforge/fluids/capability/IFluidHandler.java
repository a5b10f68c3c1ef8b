// Stand-in for NeoForge's IFluidHandler: tanks of fluid that other blocks can reach.
package net.neoforged.neoforge.fluids.capability;

public interface IFluidHandler {
    int getTanks();

    int getTankCapacity(int tank);
}
