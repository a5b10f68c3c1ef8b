// Stand-in for Create's item application recipe: an item used on another turns it into the results, the used item spent unless kept.
package com.simibubi.create.content.kinetics.deployer;

import java.util.List;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.CreateContent;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

public class ItemApplicationRecipe implements Recipe<RecipeWrapper> {
    private final Ingredient processed;
    private final Ingredient held;
    private final List<ItemStack> results;
    private final boolean keepHeldItem;

    public ItemApplicationRecipe(Ingredient processed, Ingredient held, List<ItemStack> results, boolean keepHeldItem) {
        this.processed = processed;
        this.held = held;
        this.results = results;
        this.keepHeldItem = keepHeldItem;
    }

    public Ingredient getProcessedItem() {
        return processed;
    }

    public Ingredient getRequiredHeldItem() {
        return held;
    }

    public boolean shouldKeepHeldItem() {
        return keepHeldItem;
    }

    public List<ItemStack> rollResults(RandomSource random) {
        // The random source is ignored and every result is copied, so no output is ever missed.
        // Create rolls each output against its chance.
        return results.stream().map(ItemStack::copy).toList();
    }

    // Slot 0 is the item processed, slot 1 the item used on it.
    @Override
    public boolean matches(RecipeWrapper input, Level level) {
        return processed.test(input.getItem(0)) && held.test(input.getItem(1));
    }

    @Override
    public ItemStack assemble(RecipeWrapper input, HolderLookup.Provider registries) {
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
        return CreateContent.ITEM_APPLICATION_SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return CreateContent.ITEM_APPLICATION;
    }

    // {"ingredients": [processed, held], "results": [stacks], "keep_held_item": false}
    public static final class Serializer implements RecipeSerializer<ItemApplicationRecipe> {
        private final MapCodec<ItemApplicationRecipe> codec = MapCodec.of(json -> new ItemApplicationRecipe(
                Ingredient.CODEC_NONEMPTY.decode(json.getAsJsonArray("ingredients").get(0)),
                Ingredient.CODEC_NONEMPTY.decode(json.getAsJsonArray("ingredients").get(1)),
                ItemStack.CODEC.listOf().decode(json.get("results")),
                json.has("keep_held_item") && json.get("keep_held_item").getAsBoolean()), (recipe, json) -> {
            // Encoding always throws here, whereas Create's serializer can write these recipes.
            throw new UnsupportedOperationException("The stand-in writes no Create recipes");
        });

        @Override
        public MapCodec<ItemApplicationRecipe> codec() {
            return codec;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ItemApplicationRecipe> streamCodec() {
            // Network encoding throws here too, whereas Create's serializer can send these recipes
            // to clients.
            throw new UnsupportedOperationException("The stand-in sends no Create recipes");
        }
    }
}
