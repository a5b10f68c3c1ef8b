// Stand-in for Minecraft's SmeltingRecipe and its serializer.
package net.minecraft.world.item.crafting;

import java.util.Locale;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public class SmeltingRecipe extends AbstractCookingRecipe {
    public SmeltingRecipe(String group, CookingBookCategory category, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        super(RecipeType.SMELTING, group, category, ingredient, result, experience, cookingTime);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SMELTING_RECIPE;
    }

    static final class Serializer implements RecipeSerializer<SmeltingRecipe> {
        private final MapCodec<SmeltingRecipe> codec = MapCodec.of(json -> new SmeltingRecipe(
                json.has("group") ? json.get("group").getAsString() : "",
                json.has("category") ? CookingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(Locale.ROOT)) : CookingBookCategory.MISC,
                Ingredient.CODEC_NONEMPTY.decode(json.get("ingredient")),
                ItemStack.CODEC.decode(json.get("result")),
                json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
                json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200), (recipe, json) -> {
            json.addProperty("group", recipe.group);
            json.add("ingredient", Ingredient.CODEC.encode(recipe.ingredient));
            json.add("result", ItemStack.CODEC.encode(recipe.result));
        });

        @Override
        public MapCodec<SmeltingRecipe> codec() {
            return codec;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> streamCodec() {
            throw new UnsupportedOperationException("The stand-in sends no vanilla recipes");
        }
    }
}
