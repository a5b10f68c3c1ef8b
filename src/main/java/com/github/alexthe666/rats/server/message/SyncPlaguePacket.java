/*
 * Carries a rat's id and its plagued flag, and applies the flag to that rat. On the game thread,
 * the handler looks the id up in the handling player's level and acts only if the entity is a
 * TamedRat. Runtime failures are logged with the id and rethrown.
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

public record SyncPlaguePacket(int ratId, boolean plagued) implements CustomPacketPayload {
    public static final Type<SyncPlaguePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "sync_plague"));
    /**
     * Fields go on the wire in the order listed: the id as a VarInt, then the flag as one byte.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncPlaguePacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, SyncPlaguePacket::ratId, ByteBufCodecs.BOOL, SyncPlaguePacket::plagued, SyncPlaguePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(SyncPlaguePacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    // A missing entity, or one that is not a TamedRat, fails the pattern match, so
                    // the packet is ignored.
                    if (context.player().level().getEntity(packet.ratId()) instanceof TamedRat rat) {
                        rat.setPlagued(packet.plagued());
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обработать пакет чумы крысы id={}", packet.ratId(), exception);
                    throw exception;
                }
            });
        }
    }
}
