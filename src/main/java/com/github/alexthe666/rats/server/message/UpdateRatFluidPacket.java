/*
 * Sets the fluid a rat holds. The packet carries the rat's id and a fluid stack. On the game
 * thread, the handler looks the id up in the handling player's level and passes the stack to
 * setHeldFluid when the entity is a TamedRat. Failures are logged with the id and rethrown.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateRatFluidPacket(int ratId, FluidStack fluid) implements CustomPacketPayload {
    public static final Type<UpdateRatFluidPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "update_rat_fluid"));
    /**
     * The rat id goes first as a VarInt, then the stack through the same fluid codec the curdler
     * packet uses. That codec requires the registry-aware buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateRatFluidPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, UpdateRatFluidPacket::ratId, RatsFluidStackCodecs.STREAM_CODEC, UpdateRatFluidPacket::fluid, UpdateRatFluidPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(UpdateRatFluidPacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    // Missing entities and entities of other types are ignored.
                    if (context.player().level().getEntity(packet.ratId()) instanceof TamedRat rat) {
                        rat.setHeldFluid(packet.fluid());
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обработать пакет жидкости крысы id={}", packet.ratId(), exception);
                    throw exception;
                }
            });
        }
    }
}
