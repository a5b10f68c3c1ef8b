// Stand-in for Minecraft's RecipeType: the kind of station a recipe belongs to.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares only two types; Minecraft's also has crafting, blasting, smoking, stonecutting and
 * smithing.
 */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<SmeltingRecipe> SMELTING = Registry.register(BuiltInRegistries.RECIPE_TYPE, "smelting", simple(ResourceLocation.withDefaultNamespace("smelting")));
    RecipeType<CampfireCookingRecipe> CAMPFIRE_COOKING = Registry.register(BuiltInRegistries.RECIPE_TYPE, "campfire_cooking", simple(ResourceLocation.withDefaultNamespace("campfire_cooking")));

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }
}
