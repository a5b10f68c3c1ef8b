// Stand-in for Minecraft's SimpleCookingSerializer: reads any cooking recipe from its JSON.
package net.minecraft.world.item.crafting;

import java.util.Locale;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public class SimpleCookingSerializer<T extends AbstractCookingRecipe> implements RecipeSerializer<T> {
    private final MapCodec<T> codec;

    public SimpleCookingSerializer(AbstractCookingRecipe.Factory<T> factory, int defaultCookingTime) {
        this.codec = MapCodec.of(json -> factory.create(
                json.has("group") ? json.get("group").getAsString() : "",
                json.has("category") ? CookingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(Locale.ROOT)) : CookingBookCategory.MISC,
                Ingredient.CODEC_NONEMPTY.decode(json.get("ingredient")),
                ItemStack.CODEC.decode(json.get("result")),
                json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
                json.has("cookingtime") ? json.get("cookingtime").getAsInt() : defaultCookingTime), (recipe, json) -> {
            // Category, experience and cooking time are not written, though Minecraft's codec
            // writes them.
            json.addProperty("group", recipe.group);
            json.add("ingredient", Ingredient.CODEC.encode(recipe.ingredient));
            json.add("result", ItemStack.CODEC.encode(recipe.result));
        });
    }

    @Override
    public MapCodec<T> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        // Minecraft's serializer has a working stream codec.
        throw new UnsupportedOperationException("The stand-in sends no vanilla recipes");
    }
}
