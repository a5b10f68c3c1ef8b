/*
 * Turns a rat's dancing on or off. The packet holds the rat's entity id and the new state. On the
 * main thread the handler resolves the rat through RatsNetworkHandler.ownedRat with the sending
 * player, and passes the flag to setDancing when a rat comes back. A missing rat makes the packet
 * a no-op. Runtime failures are logged with the id and rethrown.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetDancingRatPacket(int ratId, boolean dancing) implements CustomPacketPayload {
    public static final Type<SetDancingRatPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "set_dancing_rat"));
    /**
     * The id is written as a variable-length int, then the flag as one boolean, in record order.
     */
    public static final StreamCodec<FriendlyByteBuf, SetDancingRatPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, SetDancingRatPacket::ratId, ByteBufCodecs.BOOL, SetDancingRatPacket::dancing, SetDancingRatPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(SetDancingRatPacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    TamedRat rat = RatsNetworkHandler.ownedRat(context.player(), packet.ratId());
                    if (rat != null) {
                        rat.setDancing(packet.dancing());
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обработать пакет танца крысы id={}", packet.ratId(), exception);
                    throw exception;
                }
            });
        }
    }
}
