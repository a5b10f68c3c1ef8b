/*
 * Makes a rat the player's selected rat. On the game thread, the id is resolved through
 * RatsNetworkHandler.ownedRat for the sending player, and a non-null rat is stored in the player's
 * selected-rat capability. A null result leaves the previous selection unchanged. Failures are
 * logged with the id and rethrown.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.registry.RatsCapabilityRegistry;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateSelectedRatPacket(int ratId) implements CustomPacketPayload {
    public static final Type<UpdateSelectedRatPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "update_selected_rat"));
    public static final StreamCodec<FriendlyByteBuf, UpdateSelectedRatPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, UpdateSelectedRatPacket::ratId, UpdateSelectedRatPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(UpdateSelectedRatPacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    TamedRat rat = RatsNetworkHandler.ownedRat(context.player(), packet.ratId());
                    if (rat != null) {
                        // SyncRatStaffPacket reads this stored selection. Until one is set there,
                        // staff packets return early.
                        RatsCapabilityRegistry.getSelectedRatCapability(context.player()).setSelectedRat(rat);
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обновить выбранную крысу id={}", packet.ratId(), exception);
                    throw exception;
                }
            });
        }
    }
}
