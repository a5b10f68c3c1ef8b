/*
 * Carries one flag, encoded as a single boolean, and on receipt hands it to
 * RatsClient.setRatlantisEnabled on the main thread through the context's work queue. A failure
 * inside that call is logged with the flag value and then rethrown, so the error still reaches the
 * queue's own handling.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.client.RatsClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ChangeRatlantisStatusPacket(boolean enabled) implements CustomPacketPayload {
    public static final Type<ChangeRatlantisStatusPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "change_ratlantis_status"));
    /**
     * Encodes the record's single field; decoding rebuilds the record through its constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, ChangeRatlantisStatusPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, ChangeRatlantisStatusPacket::enabled, ChangeRatlantisStatusPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(ChangeRatlantisStatusPacket packet, IPayloadContext context) {
            // The lambda runs later on the main thread, after handle has returned, not on the
            // network thread.
            context.enqueueWork(() -> {
                try {
                    RatsClient.setRatlantisEnabled(packet.enabled());
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обработать пакет статуса Ратлантиды enabled={}", packet.enabled(), exception);
                    throw exception;
                }
            });
        }
    }
}
