/*
 * Sets a rat's command from an ordinal, sent together with the rat's entity id, both as
 * variable-length ints. On the main thread the handler looks the id up in the sending player's
 * level. It acts only when the entity is a tamed rat owned by that player, or when the player is
 * in creative mode. The ordinal goes through RatUtils.wrapCommand before it reaches setCommand.
 * Failures are logged with both numbers and rethrown.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.misc.RatUtils;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RatCommandPacket(int ratId, int commandOrdinal) implements CustomPacketPayload {
    public static final Type<RatCommandPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "rat_command"));
    public static final StreamCodec<FriendlyByteBuf, RatCommandPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, RatCommandPacket::ratId, ByteBufCodecs.VAR_INT, RatCommandPacket::commandOrdinal, RatCommandPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(RatCommandPacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    Player player = context.player();
                    // A null player leaves the entity null, which fails the instanceof test below,
                    // so the player is never dereferenced when it is missing.
                    Entity entity = player == null ? null : player.level().getEntity(packet.ratId());
                    // Like the visibility packet, requests for other rats or from strangers are dropped.
                    if (entity instanceof TamedRat rat && (rat.isOwnedBy(player) || player.isCreative())) {
                        rat.setCommand(RatUtils.wrapCommand(packet.commandOrdinal()));
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обработать пакет команды крысы id={} команда={}", packet.ratId(), packet.commandOrdinal(), exception);
                    throw exception;
                }
            });
        }
    }
}
