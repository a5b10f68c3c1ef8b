/*
 * Wraps FluidStack's stream codec with a presence flag, so an empty stack crosses the network as a
 * single boolean.
 */
package com.github.alexthe666.rats.server.message;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.fluids.FluidStack;

public final class RatsFluidStackCodecs {
    private RatsFluidStackCodecs() {
    }

    // A leading boolean marks whether a non-empty stack follows
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public FluidStack decode(RegistryFriendlyByteBuf buf) {
            // The flag must be read first, in the order encode wrote it, and a false flag means no
            // more bytes belong to this stack.
            if (!buf.readBoolean()) {
                return FluidStack.EMPTY;
            }
            return FluidStack.STREAM_CODEC.decode(buf);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, FluidStack stack) {
            // An empty stack stops after the false flag, so the inner codec only ever handles
            // non-empty stacks.
            if (stack.isEmpty()) {
                buf.writeBoolean(false);
                return;
            }
            buf.writeBoolean(true);
            FluidStack.STREAM_CODEC.encode(buf, stack);
        }
    };
}
