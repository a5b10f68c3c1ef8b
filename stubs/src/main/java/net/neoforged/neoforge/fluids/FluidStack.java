// Stand-in for NeoForge's FluidStack: a fluid and an amount in millibuckets.
package net.neoforged.neoforge.fluids;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    // Like the real codec, this one refuses empty stacks; callers mark emptiness themselves.
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty FluidStack not allowed");
                }
                // Only the fluid id and amount are written; NeoForge's codec also writes the
                // stack's data components, which this stub does not have.
                buf.writeResourceLocation(Objects.requireNonNull(BuiltInRegistries.FLUID.getKey(stack.fluid)));
                buf.writeVarInt(stack.amount);
            },
            buf -> new FluidStack(Objects.requireNonNull(BuiltInRegistries.FLUID.get(buf.readResourceLocation()), "unknown fluid"), buf.readVarInt()));

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY || amount <= 0;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    @Override
    public String toString() {
        return amount + " " + fluid;
    }
}
