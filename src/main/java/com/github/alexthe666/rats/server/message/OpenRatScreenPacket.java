/*
 * Opens the rat inventory screen for a rat named by entity id, using the container id sent with
 * it. On the main thread the handler resolves the rat through RatsNetworkHandler.ownedRat. It then
 * builds a RatMenu from that rat, the container id and the player's inventory, and shows it as a
 * RatScreen through Minecraft.getInstance(). When the lookup yields no rat, no screen opens.
 * Runtime failures are logged with the rat id and rethrown.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.client.gui.RatScreen;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.inventory.RatMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenRatScreenPacket(int ratId, int containerId) implements CustomPacketPayload {
    public static final Type<OpenRatScreenPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "open_rat_screen"));
    public static final StreamCodec<FriendlyByteBuf, OpenRatScreenPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, OpenRatScreenPacket::ratId, ByteBufCodecs.VAR_INT, OpenRatScreenPacket::containerId, OpenRatScreenPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(OpenRatScreenPacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    TamedRat rat = RatsNetworkHandler.ownedRat(context.player(), packet.ratId());
                    if (rat != null) {
                        Inventory inventory = context.player().getInventory();
                        // The menu must carry the container id the packet brought, because slot
                        // updates and clicks for an open menu are matched to it by that number.
                        Minecraft.getInstance().setScreen(RatScreen.forRat(new RatMenu(packet.containerId(), inventory, rat), inventory, rat));
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось открыть экран крысы id={}", packet.ratId(), exception);
                    throw exception;
                }
            });
        }
    }
}
