/*
 * Carries a rat's entity id and handles it exactly as an UpdateSelectedRatPacket for that id,
 * passing along the same context.
 */
package com.github.alexthe666.rats.server.message;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ManageRatStaffPacket(int ratId) implements CustomPacketPayload {
    public static final Type<ManageRatStaffPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "manage_rat_staff"));
    public static final StreamCodec<FriendlyByteBuf, ManageRatStaffPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, ManageRatStaffPacket::ratId, ManageRatStaffPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        // The staff acts on the player's selected rat, so managing a rat selects it.
        public static void handle(ManageRatStaffPacket packet, IPayloadContext context) {
            // No work is queued here. Threading, lookup and error handling are whatever the
            // selected-rat handler does with this context and a packet built from the same id.
            UpdateSelectedRatPacket.Handler.handle(new UpdateSelectedRatPacket(packet.ratId()), context);
        }
    }
}
