/*
 * Builds the data and network codecs for recipes that carry a group, one ingredient and a result
 * stack. Each decoded recipe is rebuilt through the supplied SingleItemMaker factory. The same
 * factory serves both paths, so a recipe class only needs a constructor of that shape to be
 * serialized.
 */
package com.github.alexthe666.rats.server.recipes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class RatsRecipeSerializer<T extends BaseRatRecipe> implements RecipeSerializer<T> {
    private final SingleItemMaker<T> factory;
    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public RatsRecipeSerializer(SingleItemMaker<T> factory) {
        this.factory = factory;
        // In the data form, group is optional and defaults to an empty string. The ingredient must
        // be non-empty or decoding fails, and the result is a full item stack. Every recipe
        // decoded here gets the id rats:codec.
        this.codec = RecordCodecBuilder.mapCodec(
                inst -> inst.group(
                                Codec.STRING.optionalFieldOf("group", "").forGetter(BaseRatRecipe::getGroup),
                                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(BaseRatRecipe::getInputIngredient),
                                ItemStack.CODEC.fieldOf("result").forGetter(BaseRatRecipe::getResultStack)
                        )
                        .apply(inst, (group, ingredient, result) -> factory.create(ResourceLocation.fromNamespaceAndPath("rats", "codec"), group, ingredient, result))
        );
        // The network form writes group, ingredient and result in that order and reads them back
        // in the same order. Recipes decoded this way get the id rats:stream.
        this.streamCodec = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, BaseRatRecipe::getGroup,
                Ingredient.CONTENTS_STREAM_CODEC, BaseRatRecipe::getInputIngredient,
                ItemStack.STREAM_CODEC, BaseRatRecipe::getResultStack,
                (group, ingredient, result) -> factory.create(ResourceLocation.fromNamespaceAndPath("rats", "stream"), group, ingredient, result)
        );
    }

    public MapCodec<T> codec() {
        return this.codec;
    }

    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        return this.streamCodec;
    }

    /**
     * Shape shared by the recipe constructors, such as the archeologist and chef recipes, so that
     * a method reference can serve as the factory.
     */
    public interface SingleItemMaker<T extends BaseRatRecipe> {
        T create(ResourceLocation id, String group, Ingredient ingredient, ItemStack stack);
    }
}
