// Stand-in for Farmer's Delight's CookingPotRecipe: up to six ingredients, in any order, cooked into a meal served in a container.
package vectorwing.farmersdelight.common.crafting;

import java.util.ArrayList;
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
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;
import vectorwing.farmersdelight.common.FarmersDelightContent;
import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

public class CookingPotRecipe implements Recipe<RecipeWrapper> {
    public static final int INPUT_SLOTS = 6;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;
    private final ItemStack container;
    private final int cookTime;

    public CookingPotRecipe(List<Ingredient> ingredients, ItemStack result, ItemStack container, int cookTime) {
        this.ingredients = NonNullList.create();
        this.ingredients.addAll(ingredients);
        this.result = result;
        this.container = container;
        this.cookTime = cookTime;
    }

    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    public ItemStack getOutputContainer() {
        return container;
    }

    public int getCookTime() {
        return cookTime;
    }

    // Each ingredient takes a different stack from the input slots, and no stack is left over.
    @Override
    public boolean matches(RecipeWrapper input, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            if (!input.getItem(slot).isEmpty()) {
                stacks.add(input.getItem(slot));
            }
        }
        if (stacks.size() != ingredients.size()) {
            return false;
        }
        // Each ingredient claims the first remaining stack it accepts, and a claim is never
        // undone. Take ingredients [A-or-B, A] with stacks [A, B]: the first ingredient takes A,
        // the second finds only B, and the recipe fails. Farmer's Delight uses the NeoForge recipe
        // matcher, which would pair A-or-B with B and A with A.
        for (Ingredient ingredient : ingredients) {
            int match = -1;
            for (int i = 0; i < stacks.size() && match < 0; i++) {
                if (ingredient.test(stacks.get(i))) {
                    match = i;
                }
            }
            if (match < 0) {
                return false;
            }
            stacks.remove(match);
        }
        return true;
    }

    @Override
    public ItemStack assemble(RecipeWrapper input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return FarmersDelightContent.COOKING_SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipeTypes.COOKING.get();
    }

    // {"ingredients": [...], "result": stack, "container": stack, "cookingtime": ticks}
    public static final class Serializer implements RecipeSerializer<CookingPotRecipe> {
        private final MapCodec<CookingPotRecipe> codec = MapCodec.of(json -> new CookingPotRecipe(
                Ingredient.CODEC_NONEMPTY.listOf().decode(json.get("ingredients")),
                ItemStack.CODEC.decode(json.get("result")),
                json.has("container") ? ItemStack.CODEC.decode(json.get("container")) : ItemStack.EMPTY,
                json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200), (recipe, json) -> {
            throw new UnsupportedOperationException("The stand-in writes no Farmer's Delight recipes");
        });

        @Override
        public MapCodec<CookingPotRecipe> codec() {
            return codec;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, CookingPotRecipe> streamCodec() {
            throw new UnsupportedOperationException("The stand-in sends no Farmer's Delight recipes");
        }
    }
}
