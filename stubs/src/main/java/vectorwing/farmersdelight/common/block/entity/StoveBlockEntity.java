// Stand-in for Farmer's Delight's stove block entity: six spots of food, each cooked by its campfire recipe while the stove is lit; the cooked item stays in its spot.
package vectorwing.farmersdelight.common.block.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import vectorwing.farmersdelight.common.FarmersDelightContent;
import vectorwing.farmersdelight.common.block.AbstractStoveBlock;

import org.jetbrains.annotations.Nullable;

public class StoveBlockEntity extends BlockEntity {
    private final ItemStackHandler items = new ItemStackHandler(6);
    private final int[] cookingProgress = new int[6];
    private final int[] cookingTime = new int[6];

    public StoveBlockEntity(BlockPos pos, BlockState state) {
        super(FarmersDelightContent.STOVE_ENTITY, pos, state);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public boolean isFull() {
        for (int slot = 0; slot < items.getSlots(); slot++) {
            if (items.getStackInSlot(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public Optional<RecipeHolder<CampfireCookingRecipe>> getCookingRecipe(ItemStack stack) {
        return level == null || stack.isEmpty() ? Optional.empty()
                : level.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(stack), level);
    }

    // Puts one item of stack on the first free spot, to cook for the recipe's time.
    public boolean placeFood(@Nullable Entity entity, ItemStack stack, RecipeHolder<? extends AbstractCookingRecipe> recipe) {
        for (int slot = 0; slot < items.getSlots(); slot++) {
            if (items.getStackInSlot(slot).isEmpty()) {
                items.setStackInSlot(slot, stack.split(1));
                cookingProgress[slot] = 0;
                cookingTime[slot] = recipe.value().getCookingTime();
                setChanged();
                return true;
            }
        }
        return false;
    }

    public void cook(BlockState state) {
        if (!AbstractStoveBlock.isHeatSource(state)) {
            return;
        }
        for (int slot = 0; slot < items.getSlots(); slot++) {
            Optional<RecipeHolder<CampfireCookingRecipe>> recipe = getCookingRecipe(items.getStackInSlot(slot));
            if (recipe.isPresent() && ++cookingProgress[slot] >= cookingTime[slot]) {
                // The cooked item replaces the raw one in the same slot. In Farmer's Delight, by
                // contrast, the stove pops finished food off into the world.
                items.setStackInSlot(slot, recipe.get().value().getResultItem(level.registryAccess()).copy());
                setChanged();
            }
        }
    }
}
