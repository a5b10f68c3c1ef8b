/*
 * Checks that RatsFluidStackCodecs.STREAM_CODEC writes a boolean flag before each fluid stack,
 * true for a filled stack and false for an empty one. Both stacks, written one after the other
 * into one buffer, must decode back in order and use up every byte.
 */
package com.github.alexthe666.rats.server.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.Test;
import standin.Host;

class RatsFluidStackCodecsTest {
    @Test
    void fluidStacksRoundTripWithTheLeadingFlag() {
        ServerLevel level = Host.boot();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        RatsFluidStackCodecs.STREAM_CODEC.encode(buf, new FluidStack(Fluids.LAVA, 250));
        RatsFluidStackCodecs.STREAM_CODEC.encode(buf, FluidStack.EMPTY);
        // getBoolean(0) reads without moving the reader index, so this only peeks at the lava
        // stack's leading flag.
        assertTrue(buf.getBoolean(0));

        FluidStack lava = RatsFluidStackCodecs.STREAM_CODEC.decode(buf);
        assertSame(Fluids.LAVA, lava.getFluid());
        assertEquals(250, lava.getAmount());
        // After the lava stack, one byte is left: the empty stack is written as its false flag
        // alone.
        assertEquals(1, buf.readableBytes());
        assertFalse(buf.getBoolean(buf.readerIndex()));
        assertTrue(RatsFluidStackCodecs.STREAM_CODEC.decode(buf).isEmpty());
        assertEquals(0, buf.readableBytes());
    }
}
