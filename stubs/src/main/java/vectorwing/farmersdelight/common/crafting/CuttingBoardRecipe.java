// Stand-in for Farmer's Delight's CuttingBoardRecipe: an item cut with a tool into its results.
package vectorwing.farmersdelight.common.crafting;

import java.util.List;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import vectorwing.farmersdelight.common.FarmersDelightContent;
import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

public class CuttingBoardRecipe implements Recipe<CuttingBoardRecipeInput> {
    private final NonNullList<Ingredient> ingredients;
    private final Ingredient tool;
    /**
     * Plain stacks with no drop chance. In Farmer's Delight each cutting result carries a chance
     * that is rolled when the item is cut.
     */
    private final List<ItemStack> results;

    public CuttingBoardRecipe(Ingredient input, Ingredient tool, List<ItemStack> results) {
        this.ingredients = NonNullList.create();
        this.ingredients.add(input);
        this.tool = tool;
        this.results = results;
    }

    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    public Ingredient getTool() {
        return tool;
    }

    public List<ItemStack> getResults() {
        return results;
    }

    @Override
    public boolean matches(CuttingBoardRecipeInput input, Level level) {
        return ingredients.get(0).test(input.item()) && tool.test(input.tool());
    }

    @Override
    public ItemStack assemble(CuttingBoardRecipeInput input, HolderLookup.Provider registries) {
        return results.get(0).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return results.get(0);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return FarmersDelightContent.CUTTING_SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipeTypes.CUTTING.get();
    }

    // {"ingredients": [input], "tool": ingredient, "result": [stacks]}
    public static final class Serializer implements RecipeSerializer<CuttingBoardRecipe> {
        private final MapCodec<CuttingBoardRecipe> codec = MapCodec.of(json -> new CuttingBoardRecipe(
                Ingredient.CODEC_NONEMPTY.decode(json.getAsJsonArray("ingredients").get(0)),
                Ingredient.CODEC_NONEMPTY.decode(json.get("tool")),
                ItemStack.CODEC.listOf().decode(json.get("result"))), (recipe, json) -> {
            throw new UnsupportedOperationException("The stand-in writes no Farmer's Delight recipes");
        });

        @Override
        public MapCodec<CuttingBoardRecipe> codec() {
            return codec;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, CuttingBoardRecipe> streamCodec() {
            throw new UnsupportedOperationException("The stand-in sends no Farmer's Delight recipes");
        }
    }
}
