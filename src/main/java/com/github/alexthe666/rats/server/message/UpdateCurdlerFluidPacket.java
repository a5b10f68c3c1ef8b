/*
 * Replaces the fluid held by an AutoCurdlerBlockEntity at a given position. On the game thread,
 * the handler reads the block entity at that position in the handling player's level. If it is a
 * curdler, the sent stack goes to its fluid handler's setFluid. Failures are logged with the
 * position and rethrown.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.entity.AutoCurdlerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateCurdlerFluidPacket(BlockPos pos, FluidStack fluid) implements CustomPacketPayload {
    public static final Type<UpdateCurdlerFluidPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "update_curdler_fluid"));
    /**
     * The position comes first, then the fluid stack through RatsFluidStackCodecs.STREAM_CODEC.
     * That codec's registry-aware buffer type fixes this codec's buffer type.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateCurdlerFluidPacket> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, UpdateCurdlerFluidPacket::pos, RatsFluidStackCodecs.STREAM_CODEC, UpdateCurdlerFluidPacket::fluid, UpdateCurdlerFluidPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(UpdateCurdlerFluidPacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    // If the position has no block entity, or holds one of another type, the match
                    // fails and nothing changes.
                    if (context.player().level().getBlockEntity(packet.pos()) instanceof AutoCurdlerBlockEntity curdler) {
                        curdler.getFluidHandler().setFluid(packet.fluid());
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обновить жидкость сыроварни в {}", packet.pos(), exception);
                    throw exception;
                }
            });
        }
    }
}
