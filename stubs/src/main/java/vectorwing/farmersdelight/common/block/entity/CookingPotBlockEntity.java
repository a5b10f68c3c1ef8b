// Stand-in for Farmer's Delight's cooking pot block entity: six ingredient slots cooked while heated into a meal, served one portion per container.
package vectorwing.farmersdelight.common.block.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;
import vectorwing.farmersdelight.common.FarmersDelightContent;
import vectorwing.farmersdelight.common.block.AbstractStoveBlock;
import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;
import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

public class CookingPotBlockEntity extends BlockEntity {
    // Slots 0 to 5 hold the ingredients, slot 6 the cooked meal.
    private static final int MEAL_SLOT = 6;
    private final ItemStackHandler inventory = new ItemStackHandler(7);
    private ItemStack container = ItemStack.EMPTY;
    private int cookingProgress;

    public CookingPotBlockEntity(BlockPos pos, BlockState state) {
        super(FarmersDelightContent.COOKING_POT_ENTITY, pos, state);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public boolean isHeated() {
        return level != null && AbstractStoveBlock.isHeatSource(level.getBlockState(worldPosition.below()));
    }

    public ItemStack getMeal() {
        return inventory.getStackInSlot(MEAL_SLOT);
    }

    // What a portion of the meal is served in.
    public ItemStack getContainer() {
        return container;
    }

    // With the meal's container in hand, one portion comes out; anything else gets nothing.
    public ItemStack useHeldItemOnMeal(ItemStack held) {
        if (getMeal().isEmpty() || !ItemStack.isSameItem(held, container)) {
            return ItemStack.EMPTY;
        }
        held.shrink(1);
        setChanged();
        return inventory.extractItem(MEAL_SLOT, 1, false);
    }

    public void cook() {
        if (!isHeated() || !getMeal().isEmpty()) {
            return;
        }
        Optional<RecipeHolder<CookingPotRecipe>> recipe = level.getRecipeManager().getRecipeFor(ModRecipeTypes.COOKING.get(), new RecipeWrapper(inventory), level);
        if (recipe.isEmpty()) {
            cookingProgress = 0;
            return;
        }
        if (++cookingProgress < recipe.get().value().getCookTime()) {
            return;
        }
        for (int slot = 0; slot < CookingPotRecipe.INPUT_SLOTS; slot++) {
            inventory.extractItem(slot, 1, false);
        }
        inventory.setStackInSlot(MEAL_SLOT, recipe.get().value().getResultItem(level.registryAccess()).copy());
        container = recipe.get().value().getOutputContainer().copy();
        cookingProgress = 0;
        setChanged();
    }
}
