// Stand-in for Create's deployer application recipe: an item application done by a deployer.
package com.simibubi.create.content.kinetics.deployer;

import java.util.List;

import com.simibubi.create.CreateContent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;

public class DeployerApplicationRecipe extends ItemApplicationRecipe {
    public DeployerApplicationRecipe(Ingredient processed, Ingredient held, List<ItemStack> results, boolean keepHeldItem) {
        super(processed, held, results, keepHeldItem);
    }

    @Override
    public RecipeType<?> getType() {
        return CreateContent.DEPLOYING;
    }
}
