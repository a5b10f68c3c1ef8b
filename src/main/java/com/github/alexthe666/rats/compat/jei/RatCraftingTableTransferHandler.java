/*
 * Lets JEI fill the rat crafting table from a recipe view. The handler is tied to the rat crafting
 * table menu type. When a transfer is actually performed, it copies each input slot's displayed
 * stack into the open menu's slots on the client, in order. It then sends the same list to the
 * server so the server's table matches.
 */
package com.github.alexthe666.rats.compat.jei;

import com.github.alexthe666.rats.registry.RatsMenuRegistry;
import com.github.alexthe666.rats.server.inventory.RatCraftingTableMenu;
import com.github.alexthe666.rats.server.message.RatsNetworkHandler;
import com.github.alexthe666.rats.server.message.SetRatRecipePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class RatCraftingTableTransferHandler implements IRecipeTransferHandler<RatCraftingTableMenu, Object> {

    public static final RatCraftingTableTransferHandler INSTANCE = new RatCraftingTableTransferHandler();

    @Override
    public Class<? extends RatCraftingTableMenu> getContainerClass() {
        return RatCraftingTableMenu.class;
    }

    @Override
    public Optional<MenuType<RatCraftingTableMenu>> getMenuType() {
        return Optional.of(RatsMenuRegistry.RAT_CRAFTING_TABLE_CONTAINER.get());
    }

    @Override
    public RecipeType<Object> getRecipeType() {
        return null;
    }

    @Nullable
    @Override
    public IRecipeTransferError transferRecipe(RatCraftingTableMenu container, Object recipe, IRecipeSlotsView recipeSlots, Player player, boolean maxTransfer, boolean doTransfer) {
        // When doTransfer is false, JEI is only asking whether a transfer is possible. Returning
        // null with no changes reports no error.
        if (doTransfer) {
            // Recipe inputs are written in order starting at menu slot 1, so slot 0 is never
            // changed here. For example, three inputs fill slots 1, 2 and 3.
            int index = 1;
            List<ItemStack> grid = new ArrayList<>();
            for (IRecipeSlotView view : recipeSlots.getSlotViews(RecipeIngredientRole.INPUT)) {
                Optional<ItemStack> displayStack = view.getDisplayedItemStack();
                container.getSlot(index).set(displayStack.orElse(ItemStack.EMPTY));
                // Inputs with no displayed stack still add EMPTY. This keeps the packet's list the
                // same length and order as the slots written above.
                grid.add(displayStack.orElse(ItemStack.EMPTY));
                index++;
            }
            // The client's menu shows the grid at once; the server's table is set the same way.
            RatsNetworkHandler.CHANNEL.sendToServer(new SetRatRecipePacket(container.containerId, grid));
        }
        // Null tells JEI that the transfer succeeded.
        return null;
    }


}
