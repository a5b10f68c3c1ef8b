/*
 * Moves a rat crafting table's selected recipe one step forward or back. The packet holds the
 * table's position and a direction flag. On the main thread the handler finds the table in the
 * sender's level, reads its current index, adds or subtracts one, and writes the result back.
 * Failures are logged with the position and rethrown.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.entity.RatCraftingTableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CycleRatRecipePacket(BlockPos pos, boolean forward) implements CustomPacketPayload {
    public static final Type<CycleRatRecipePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "cycle_rat_recipe"));
    /**
     * The position comes first, then the direction as one boolean; composite reads them back in
     * this same order.
     */
    public static final StreamCodec<FriendlyByteBuf, CycleRatRecipePacket> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, CycleRatRecipePacket::pos, ByteBufCodecs.BOOL, CycleRatRecipePacket::forward, CycleRatRecipePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(CycleRatRecipePacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    Player player = context.player();
                    // The index stops at the first recipe when cycled back past it.
                    if (player != null && player.level().getBlockEntity(packet.pos()) instanceof RatCraftingTableBlockEntity table) {
                        // From index 0 a back step gives -1, which is clamped to 0; from index 2 a
                        // forward step gives 3, and no upper bound is applied here.
                        table.setRecipeIndex(Math.max(0, table.getRecipeIndex() + (packet.forward() ? 1 : -1)));
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось переключить рецепт крысиного верстака в {}", packet.pos(), exception);
                    throw exception;
                }
            });
        }
    }
}
