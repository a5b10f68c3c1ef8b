// Stand-in for Create's sequenced assembly: a chain of steps done one after another on one item.
package com.simibubi.create.content.processing.sequenced;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.CreateContent;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

public class SequencedAssemblyRecipe implements Recipe<RecipeWrapper> {
    private final Ingredient ingredient;
    private final List<SequencedRecipe<?>> sequence;

    public SequencedAssemblyRecipe(Ingredient ingredient, List<SequencedRecipe<?>> sequence) {
        this.ingredient = ingredient;
        this.sequence = sequence;
    }

    public List<SequencedRecipe<?>> getSequence() {
        return sequence;
    }

    // The next step, of the given type and class, of each assembly the item is in, by the steps it has been through.
    @SuppressWarnings("unchecked")
    public static <R extends Recipe<?>> List<RecipeHolder<R>> getRecipes(Level level, ItemStack item, RecipeType<R> type, Class<R> recipeClass, Predicate<RecipeHolder<R>> filter) {
        List<RecipeHolder<R>> steps = new ArrayList<>();
        for (RecipeHolder<SequencedAssemblyRecipe> holder : level.getRecipeManager().getAllRecipesFor(CreateContent.SEQUENCED_ASSEMBLY)) {
            // Every step is tested against the starting ingredient. In Create, the steps after the
            // first match the recipe's transitional item.
            if (!holder.value().ingredient.test(item)) {
                continue;
            }
            // The step count wraps round the sequence, so step 5 of a two-step sequence picks
            // index 1.
            SequencedRecipe<?> step = holder.value().sequence.get(item.getOrDefault(CreateContent.SEQUENCED_ASSEMBLY_STEP, 0) % holder.value().sequence.size());
            if (recipeClass.isInstance(step.getRecipe()) && step.getRecipe().getType() == type) {
                RecipeHolder<R> stepHolder = new RecipeHolder<>(holder.id(), (R) step.getRecipe());
                if (filter.test(stepHolder)) {
                    steps.add(stepHolder);
                }
            }
        }
        return steps;
    }

    @Override
    public boolean matches(RecipeWrapper input, Level level) {
        return ingredient.test(input.getItem(0));
    }

    @Override
    public ItemStack assemble(RecipeWrapper input, HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // There is always an empty result here, whereas Create's version gives the assembly's
        // first result.
        return ItemStack.EMPTY;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return CreateContent.SEQUENCED_ASSEMBLY_SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return CreateContent.SEQUENCED_ASSEMBLY;
    }

    // {"ingredient": item, "sequence": [deploying steps, each written as an item application]}
    public static final class Serializer implements RecipeSerializer<SequencedAssemblyRecipe> {
        private final MapCodec<SequencedAssemblyRecipe> codec = MapCodec.of(json -> new SequencedAssemblyRecipe(
                Ingredient.CODEC_NONEMPTY.decode(json.get("ingredient")),
                json.getAsJsonArray("sequence").asList().stream().<SequencedRecipe<?>>map(step -> {
                    // Each step is read only as an item application and made a deploying step.
                    // Create's serializer reads steps of any processing type. rollResults(null)
                    // works only because the random source is ignored above.
                    ItemApplicationRecipe applied = CreateContent.ITEM_APPLICATION_SERIALIZER.codec().decode(step.getAsJsonObject());
                    return new SequencedRecipe<>(new DeployerApplicationRecipe(applied.getProcessedItem(), applied.getRequiredHeldItem(), applied.rollResults(null), applied.shouldKeepHeldItem()));
                }).toList()), (recipe, json) -> {
            throw new UnsupportedOperationException("The stand-in writes no Create recipes");
        });

        @Override
        public MapCodec<SequencedAssemblyRecipe> codec() {
            return codec;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, SequencedAssemblyRecipe> streamCodec() {
            throw new UnsupportedOperationException("The stand-in sends no Create recipes");
        }
    }
}
