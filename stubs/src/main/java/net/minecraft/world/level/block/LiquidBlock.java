// Stand-in for Minecraft's LiquidBlock: a source block of a fluid, replaced by whatever is placed into it.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final FluidState fluidState;

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties);
        this.fluidState = new FluidState(fluid);
    }

    public FluidState getFluidState() {
        return fluidState;
    }
}
