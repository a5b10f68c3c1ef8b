/*
 * Carries a client's request to rename a tamed rat, encoded as a VarInt entity id and a UTF-8
 * string. The handler runs on the game thread and looks the rat up in the sender's level, and a
 * missing player or rat raises an exception that is logged and rethrown. A sender who neither owns
 * the rat nor plays in creative gets a warning in the log and a message on the action bar, and the
 * name stays as it was. Otherwise the name is stored, the rat is made persistent and the sender
 * sees a confirmation.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetRatNamePacket(int ratId, String name) implements CustomPacketPayload {
    public static final Type<SetRatNamePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "set_rat_name"));
    public static final StreamCodec<FriendlyByteBuf, SetRatNamePacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, SetRatNamePacket::ratId, ByteBufCodecs.STRING_UTF8, SetRatNamePacket::name, SetRatNamePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(SetRatNamePacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    Player player = context.player();
                    if (player == null) {
                        throw new IllegalStateException("Игрок отсутствует в контексте смены имени крысы");
                    }
                    Entity entity = player.level().getEntity(packet.ratId());
                    if (!(entity instanceof TamedRat rat)) {
                        throw new IllegalArgumentException("Крыса для смены имени не найдена: id=" + packet.ratId());
                    }
                    // Uses the same ownership rule as RatsNetworkHandler.ownedRat, but a refusal
                    // is reported to the player instead of being silently dropped.
                    if (!rat.isOwnedBy(player) && !player.isCreative()) {
                        RatsMod.LOGGER.warn("Игрок {} попытался переименовать чужую крысу {}", player.getGameProfile().getName(), rat.getUUID());
                        player.displayClientMessage(Component.literal("Нельзя переименовать чужую крысу"), true);
                        return;
                    }
                    // The name is stored exactly as sent and only the confirmation trims it, so "
                    // Bob " is stored with its spaces and shown as Bob, and an all-space name is
                    // reported as cleared.
                    rat.setRatGivenName(packet.name());
                    // Marks the rat as persistent so it is not despawned.
                    rat.setPersistenceRequired();
                    // The true flag shows the text above the hotbar rather than in chat.
                    player.displayClientMessage(Component.literal(packet.name().isBlank() ? "Имя крысы очищено" : "Имя крысы задано: " + packet.name().trim()), true);
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обработать пакет имени крысы id={} name='{}'", packet.ratId(), packet.name(), exception);
                    // Rethrown after logging the id and name so the failure does not end inside
                    // the queued task.
                    throw exception;
                }
            });
        }
    }
}
