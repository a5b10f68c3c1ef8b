/*
 * Tells a rat which block it has thrown. The packet carries the rat's id and a block. On the game
 * thread, the handler finds the entity in the handling player's level and sets the block when the
 * entity is a TamedRat. Failures are logged with the id and rethrown.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncThrownBlockPacket(int ratId, Block block) implements CustomPacketPayload {
    public static final Type<SyncThrownBlockPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "sync_thrown_block"));
    /**
     * The block travels as its registry id, which is why this codec needs a
     * RegistryFriendlyByteBuf rather than a plain FriendlyByteBuf. Both sides must agree on the
     * block registry.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncThrownBlockPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, SyncThrownBlockPacket::ratId, ByteBufCodecs.registry(Registries.BLOCK), SyncThrownBlockPacket::block, SyncThrownBlockPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(SyncThrownBlockPacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    // Entities that are missing, or are not a TamedRat, are skipped without error.
                    if (context.player().level().getEntity(packet.ratId()) instanceof TamedRat rat) {
                        rat.setThrownBlock(packet.block());
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обработать пакет брошенного блока крысы id={}", packet.ratId(), exception);
                    throw exception;
                }
            });
        }
    }
}
