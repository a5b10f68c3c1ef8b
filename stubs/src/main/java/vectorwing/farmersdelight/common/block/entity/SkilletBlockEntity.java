// Stand-in for Farmer's Delight's skillet block entity: one item cooked by its campfire recipe while heated, then tossed out cooked.
package vectorwing.farmersdelight.common.block.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import vectorwing.farmersdelight.common.FarmersDelightContent;
import vectorwing.farmersdelight.common.block.AbstractStoveBlock;

import org.jetbrains.annotations.Nullable;

public class SkilletBlockEntity extends BlockEntity {
    private ItemStack stored = ItemStack.EMPTY;
    private int cookingProgress;

    public SkilletBlockEntity(BlockPos pos, BlockState state) {
        super(FarmersDelightContent.SKILLET_ENTITY, pos, state);
    }

    public boolean isHeated() {
        return level != null && AbstractStoveBlock.isHeatSource(level.getBlockState(worldPosition.below()));
    }

    public boolean hasStoredStack() {
        return !stored.isEmpty();
    }

    public ItemStack getStoredStack() {
        return stored;
    }

    // Takes one item that has a campfire recipe into an empty skillet; returns what it did not take.
    public ItemStack addItemToCook(ItemStack stack, @Nullable Player player) {
        if (hasStoredStack() || recipeFor(stack).isEmpty()) {
            return stack;
        }
        // Keeps a single item and returns the rest to the caller. In Farmer's Delight, by
        // contrast, the skillet takes a whole stack and cooks it one item at a time.
        ItemStack remainder = stack.copy();
        stored = remainder.split(1);
        cookingProgress = 0;
        setChanged();
        return remainder;
    }

    public void cook() {
        Optional<RecipeHolder<CampfireCookingRecipe>> recipe = recipeFor(stored);
        if (!isHeated() || recipe.isEmpty() || ++cookingProgress < recipe.get().value().getCookingTime()) {
            return;
        }
        level.addFreshEntity(new ItemEntity(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5,
                recipe.get().value().getResultItem(level.registryAccess()).copy()));
        stored = ItemStack.EMPTY;
        setChanged();
    }

    private Optional<RecipeHolder<CampfireCookingRecipe>> recipeFor(ItemStack stack) {
        return level == null || stack.isEmpty() ? Optional.empty()
                : level.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(stack.copyWithCount(1)), level);
    }
}
