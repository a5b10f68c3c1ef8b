/*
 * Starts a record playing for a rat. The packet carries the rat's id and the record item. On the
 * game thread, the handler finds the entity in the handling player's level and, if it is a
 * TamedRat, plays a new RatRecordSoundInstance through the client's sound manager. It can only do
 * its work where a client Minecraft instance exists. Failures are logged with the id and rethrown.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.client.util.RatRecordSoundInstance;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateRatMusicPacket(int ratId, Item record) implements CustomPacketPayload {
    public static final Type<UpdateRatMusicPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "update_rat_music"));
    /**
     * The record item travels by its registry id, after the VarInt rat id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateRatMusicPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, UpdateRatMusicPacket::ratId, ByteBufCodecs.registry(Registries.ITEM), UpdateRatMusicPacket::record, UpdateRatMusicPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(UpdateRatMusicPacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    if (context.player().level().getEntity(packet.ratId()) instanceof TamedRat rat) {
                        // Each handled packet builds its own RatRecordSoundInstance. Nothing here
                        // stops an earlier one for the same rat.
                        Minecraft.getInstance().getSoundManager().play(new RatRecordSoundInstance(rat, packet.record()));
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось запустить музыку крысы id={}", packet.ratId(), exception);
                    throw exception;
                }
            });
        }
    }
}
