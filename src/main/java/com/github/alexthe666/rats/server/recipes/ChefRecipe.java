/*
 * Chef recipe that maps one ingredient to one result stack under the chef recipe type and
 * serializer, with the chef upgrade as its toast icon.
 */
package com.github.alexthe666.rats.server.recipes;

import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.registry.RatsRecipeRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public class ChefRecipe extends BaseRatRecipe {
    public ChefRecipe(ResourceLocation id, String group, Ingredient ingredient, ItemStack stack) {
        super(RatsRecipeRegistry.CHEF.get(), RatsRecipeRegistry.CHEF_SERIALIZER.get(), id, group, ingredient, stack);
    }

    /**
     * Marked special, so the vanilla recipe book does not list it.
     */
    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public ItemStack getToastSymbol() {
        return new ItemStack(RatsItemRegistry.RAT_UPGRADE_CHEF.get());
    }

    /**
     * Matches on the input stack alone. The level argument is unused.
     */
    @Override
    public boolean matches(SingleRecipeInput container, Level level) {
        return this.ingredient.test(container.item());
    }
}
