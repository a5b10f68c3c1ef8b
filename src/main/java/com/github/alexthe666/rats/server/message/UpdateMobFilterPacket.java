/*
 * Sets the entity type that a rat filters on. The packet carries the rat's id and an entity type.
 * On the game thread, the id is resolved through RatsNetworkHandler.ownedRat for the sending
 * player, and only a non-null rat gets the new filter. Failures are logged with the id and
 * rethrown.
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
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateMobFilterPacket(int ratId, EntityType<?> mob) implements CustomPacketPayload {
    public static final Type<UpdateMobFilterPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "update_mob_filter"));
    /**
     * The entity type is written by its registry id, so the codec needs the registry-aware buffer.
     * Sender and receiver must share the same entity type registry.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateMobFilterPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, UpdateMobFilterPacket::ratId, ByteBufCodecs.registry(Registries.ENTITY_TYPE), UpdateMobFilterPacket::mob, UpdateMobFilterPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(UpdateMobFilterPacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    TamedRat rat = RatsNetworkHandler.ownedRat(context.player(), packet.ratId());
                    if (rat != null) {
                        // Whatever type arrives is passed straight to setMobFilter.
                        rat.setMobFilter(packet.mob());
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обработать пакет фильтра мобов крысы id={}", packet.ratId(), exception);
                    throw exception;
                }
            });
        }
    }
}
