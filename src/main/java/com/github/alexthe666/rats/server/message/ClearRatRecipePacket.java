/*
 * Sends a table's block position. On the main thread the handler looks up the block entity at that
 * position in the sending player's level and, when it is a rat crafting table, clears its recipe.
 * A missing player leaves everything unchanged, as does any other block entity. A runtime failure
 * is logged with the position and rethrown.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.entity.RatCraftingTableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClearRatRecipePacket(BlockPos pos) implements CustomPacketPayload {
    public static final Type<ClearRatRecipePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "clear_rat_recipe"));
    public static final StreamCodec<FriendlyByteBuf, ClearRatRecipePacket> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, ClearRatRecipePacket::pos, ClearRatRecipePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(ClearRatRecipePacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    Player player = context.player();
                    // A position holding any other block entity, or none, fails the instanceof
                    // check and nothing happens.
                    if (player != null && player.level().getBlockEntity(packet.pos()) instanceof RatCraftingTableBlockEntity table) {
                        table.clearRecipe();
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось очистить рецепт крысиного верстака в {}", packet.pos(), exception);
                    throw exception;
                }
            });
        }
    }
}
