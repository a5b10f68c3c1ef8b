// Stand-in for JEI itself: loads the @JeiPlugin classes and moves a shown recipe into the player's open menu.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class Jei implements IRecipeTransferRegistration {
    private static final Jei INSTANCE = new Jei();
    private final List<Handler<?, ?>> handlers = new ArrayList<>();

    private Jei() {
    }

    static void load(IModPlugin plugin) {
        plugin.registerRecipeTransferHandlers(INSTANCE);
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, RecipeType<R> recipeType) {
        handlers.add(new Handler<>(handler, recipeType));
    }

    /**
     * What pressing "+" on a shown recipe does: the handler for the player's open menu and the
     * recipe's type gets the recipe with one input slot view per stack (an empty stack shows
     * nothing). Throws when no handler fits, as JEI then shows no button.
     */
    @Nullable
    public static IRecipeTransferError transfer(Player player, RecipeType<?> type, Object recipe, List<ItemStack> inputs, boolean doTransfer) {
        for (Handler<?, ?> handler : INSTANCE.handlers) {
            if (handler.type.getUid().equals(type.getUid()) && handler.handler.getContainerClass().isInstance(player.containerMenu)) {
                return handler.transfer(player, recipe, inputs, doTransfer);
            }
        }
        throw new IllegalStateException("No recipe transfer handler for " + player.containerMenu + " and " + type.getUid());
    }

    private record Handler<C extends AbstractContainerMenu, R>(IRecipeTransferHandler<C, R> handler, RecipeType<R> type) {
        @SuppressWarnings("unchecked")
        IRecipeTransferError transfer(Player player, Object recipe, List<ItemStack> inputs, boolean doTransfer) {
            List<IRecipeSlotView> views = inputs.stream().<IRecipeSlotView>map(stack -> () -> stack.isEmpty() ? Optional.empty() : Optional.of(stack)).toList();
            return handler.transferRecipe((C) player.containerMenu, (R) recipe, role -> role == RecipeIngredientRole.INPUT ? views : List.of(), player, false, doTransfer);
        }
    }
}
