/*
 * Carries a rat id and a text tag, and stores the tag on that rat. On the game thread, the id is
 * resolved through RatsNetworkHandler.ownedRat for the sending player, and a null result drops the
 * packet. Runtime failures are logged with the id and rethrown.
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

public record SyncRatTagPacket(int ratId, String tag) implements CustomPacketPayload {
    public static final Type<SyncRatTagPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "sync_rat_tag"));
    /**
     * The tag follows the VarInt id as length-prefixed UTF-8, and STRING_UTF8 enforces its
     * built-in maximum length when reading.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncRatTagPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, SyncRatTagPacket::ratId, ByteBufCodecs.STRING_UTF8, SyncRatTagPacket::tag, SyncRatTagPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(SyncRatTagPacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    TamedRat rat = RatsNetworkHandler.ownedRat(context.player(), packet.ratId());
                    if (rat != null) {
                        // The tag is applied exactly as received, and an empty string is passed on
                        // like any other value.
                        rat.setRatTag(packet.tag());
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обработать пакет метки крысы id={}", packet.ratId(), exception);
                    throw exception;
                }
            });
        }
    }
}
