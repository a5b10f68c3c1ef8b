/*
 * Archeologist recipe that turns one input ingredient into one result stack. It is registered
 * under the archeologist recipe type and serializer, and its toast shows the archeologist upgrade.
 */
package com.github.alexthe666.rats.server.recipes;

import com.github.alexthe666.rats.registry.RatlantisItemRegistry;
import com.github.alexthe666.rats.registry.RatsRecipeRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public class ArcheologistRecipe extends BaseRatRecipe {
    public ArcheologistRecipe(ResourceLocation id, String group, Ingredient ingredient, ItemStack stack) {
        super(RatsRecipeRegistry.ARCHEOLOGIST.get(), RatsRecipeRegistry.ARCHEOLOGIST_SERIALIZER.get(), id, group, ingredient, stack);
    }

    /**
     * Flagged special, which the vanilla recipe book takes as a sign to leave it out.
     */
    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public ItemStack getToastSymbol() {
        return new ItemStack(RatlantisItemRegistry.RAT_UPGRADE_ARCHEOLOGIST.get());
    }

    @Override
    public boolean matches(SingleRecipeInput container, Level level) {
        return this.ingredient.test(container.item());
    }
}
