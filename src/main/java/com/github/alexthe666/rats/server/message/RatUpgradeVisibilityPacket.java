/*
 * Carries a client's request to show or hide the upgrade in one equipment slot of a tamed rat, and
 * is registered as a server-bound payload. The codec writes the entity id as a VarInt, the slot as
 * its enum constant name and the flag as a boolean, and create turns that name back into a slot on
 * decode. The handler applies the change only to a rat in the sender's level that the sender owns,
 * or when the sender is in creative.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import java.util.Locale;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RatUpgradeVisibilityPacket(int ratId, EquipmentSlot slot, boolean visible) implements CustomPacketPayload {
    public static final Type<RatUpgradeVisibilityPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "rat_upgrade_visibility"));
    public static final StreamCodec<FriendlyByteBuf, RatUpgradeVisibilityPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, RatUpgradeVisibilityPacket::ratId, ByteBufCodecs.STRING_UTF8, packet -> packet.slot().name(), ByteBufCodecs.BOOL, RatUpgradeVisibilityPacket::visible, (id, slotName, visible) -> create(id, slotName, visible));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static RatUpgradeVisibilityPacket create(Integer id, String slotName, Boolean visible) {
        return new RatUpgradeVisibilityPacket(id, EquipmentSlot.byName(slotName.toLowerCase(Locale.ROOT)), visible);
    }

    public static class Handler {
        public static void handle(RatUpgradeVisibilityPacket packet, IPayloadContext context) {
            // Queued onto the game thread so the entity lookup and the visibility change don't run
            // on the network thread.
            context.enqueueWork(() -> {
                Player player = context.player();
                if (player != null) {
                    Entity entity = player.level().getEntity(packet.ratId());
                    // A missing id, an entity that is not a tamed rat, or another player's rat
                    // outside creative is ignored and nothing is sent back.
                    if (entity instanceof TamedRat rat && (rat.isOwnedBy(player) || player.isCreative())) {
                        rat.setSlotVisibility(packet.slot(), packet.visible());
                    }
                }
            });
        }
    }
}
