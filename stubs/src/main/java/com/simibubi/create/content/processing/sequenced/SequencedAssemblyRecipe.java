// Stand-in for Create's sequenced assembly: a chain of steps done one after another on one item. The stand-in loads none from data.
package com.simibubi.create.content.processing.sequenced;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.simibubi.create.CreateContent;
import net.minecraft.core.HolderLookup;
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

    // The steps of the given type and class that the assemblies starting from item go through.
    @SuppressWarnings("unchecked")
    public static <R extends Recipe<?>> List<RecipeHolder<R>> getRecipes(Level level, ItemStack item, RecipeType<R> type, Class<R> recipeClass, Predicate<RecipeHolder<R>> filter) {
        List<RecipeHolder<R>> steps = new ArrayList<>();
        for (RecipeHolder<SequencedAssemblyRecipe> holder : level.getRecipeManager().getAllRecipesFor(CreateContent.SEQUENCED_ASSEMBLY)) {
            if (!holder.value().ingredient.test(item)) {
                continue;
            }
            for (SequencedRecipe<?> step : holder.value().sequence) {
                if (recipeClass.isInstance(step.getRecipe()) && step.getRecipe().getType() == type) {
                    RecipeHolder<R> stepHolder = new RecipeHolder<>(holder.id(), (R) step.getRecipe());
                    if (filter.test(stepHolder)) {
                        steps.add(stepHolder);
                    }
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
        return ItemStack.EMPTY;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        throw new UnsupportedOperationException("The stand-in loads no sequenced assembly recipes");
    }

    @Override
    public RecipeType<?> getType() {
        return CreateContent.SEQUENCED_ASSEMBLY;
    }
}
