/*
 * Holds the shared parts of a rat recipe, all set once in the constructor: type, serializer, id,
 * group, one ingredient and one result stack. assemble hands out a copy of the result.
 * getResultItem and getResultStack return the stored stack itself, so their callers must not
 * modify it.
 */
package com.github.alexthe666.rats.server.recipes;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;

/**
 * One ingredient turned into one result by a rat; subclasses decide how the input matches.
 */
public abstract class BaseRatRecipe implements Recipe<SingleRecipeInput> {
    private final RecipeType<?> type;
    private final RecipeSerializer<?> serializer;
    private final ResourceLocation id;
    private final String group;
    /**
     * Protected so that subclasses can test inputs against it directly.
     */
    protected final Ingredient ingredient;
    private final ItemStack result;

    public BaseRatRecipe(RecipeType<?> type, RecipeSerializer<?> serializer, ResourceLocation id, String group, Ingredient ingredient, ItemStack result) {
        this.type = type;
        this.serializer = serializer;
        this.id = id;
        this.group = group;
        this.ingredient = ingredient;
        this.result = result;
    }

    @Override
    public String getGroup() {
        return this.group;
    }

    public Ingredient getInputIngredient() {
        return this.ingredient;
    }

    public ItemStack getResultStack() {
        return this.result;
    }

    // A copy, so whoever takes the result cannot change the recipe's own stack.
    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return this.result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid size is accepted, because the recipe takes a single input.
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Unlike assemble, this returns the stored stack itself, not a copy.
        return this.result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return this.serializer;
    }

    @Override
    public RecipeType<?> getType() {
        return this.type;
    }
}
