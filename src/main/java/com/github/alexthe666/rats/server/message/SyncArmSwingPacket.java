/*
 * Carries one rat entity id and, when handled, swings that rat's main arm. The handler defers its
 * work to the game thread with enqueueWork and resolves the id through RatsNetworkHandler.ownedRat
 * for the sending player. When that yields null, nothing happens. Any runtime failure is logged
 * with the id and rethrown.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncArmSwingPacket(int ratId) implements CustomPacketPayload {
    public static final Type<SyncArmSwingPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "sync_arm_swing"));
    /**
     * The id is written as a VarInt, so an id of 300 takes two bytes and a negative id takes five.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncArmSwingPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, SyncArmSwingPacket::ratId, SyncArmSwingPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(SyncArmSwingPacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    // If ownedRat does not resolve the id to a rat and returns null, the packet
                    // has no effect.
                    TamedRat rat = RatsNetworkHandler.ownedRat(context.player(), packet.ratId());
                    if (rat != null) {
                        rat.swing(InteractionHand.MAIN_HAND);
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обработать пакет взмаха лапы крысы id={}", packet.ratId(), exception);
                    // Rethrowing after logging passes the failure on to the enqueued task instead
                    // of hiding it.
                    throw exception;
                }
            });
        }
    }
}
