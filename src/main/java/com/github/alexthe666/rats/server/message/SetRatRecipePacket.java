/*
 * Copies a list of item stacks into the grid slots of the sender's open rat crafting table menu.
 * The packet names the menu by container id. On the main thread the handler writes only when the
 * player's current menu is a RatCraftingTableMenu with that same id. Runtime failures are logged
 * with the container id and rethrown.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.inventory.RatCraftingTableMenu;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// The recipe grid a player's client shows in its open rat crafting table, so the server's table holds it too.
public record SetRatRecipePacket(int containerId, List<ItemStack> grid) implements CustomPacketPayload {
    public static final Type<SetRatRecipePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "set_rat_recipe"));
    /**
     * Item stacks need the registry-aware buffer. The optional stack codec allows empty stacks, so
     * blank grid cells keep their place in the list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetRatRecipePacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, SetRatRecipePacket::containerId, ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), SetRatRecipePacket::grid, SetRatRecipePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(SetRatRecipePacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    Player player = context.player();
                    // Only the table menu the player still has open takes the grid, from slot 1 on.
                    if (player != null && player.containerMenu instanceof RatCraftingTableMenu menu && menu.containerId == packet.containerId()) {
                        // At most nine stacks are used. A list of 12 writes slots 1 to 9 and drops
                        // the rest, while a list of 4 writes slots 1 to 4 and leaves slots 5 to 9
                        // as they were.
                        for (int index = 0; index < Math.min(packet.grid().size(), RatCraftingTableMenu.SLOT_COUNT - 1); index++) {
                            menu.getSlot(index + 1).set(packet.grid().get(index));
                        }
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось задать рецепт крысиного верстака в меню {}", packet.containerId(), exception);
                    throw exception;
                }
            });
        }
    }
}
