// Stand-in for Farmer's Delight's CuttingBoardRecipeInput: the item on the board and the tool cutting it.
package vectorwing.farmersdelight.common.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

public record CuttingBoardRecipeInput(ItemStack item, ItemStack tool) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        return index == 0 ? item : tool;
    }

    @Override
    public int size() {
        return 2;
    }
}
