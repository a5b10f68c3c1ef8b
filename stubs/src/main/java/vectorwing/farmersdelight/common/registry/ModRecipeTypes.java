// Stand-in for Farmer's Delight's ModRecipeTypes: the cooking pot's and the cutting board's recipe kinds.
package vectorwing.farmersdelight.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;
import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;
import vectorwing.farmersdelight.common.crafting.CuttingBoardRecipe;

public final class ModRecipeTypes {
    /**
     * Registers straight into the built-in registry when the class loads. Farmer's Delight
     * registers these types through a deferred register during mod loading.
     */
    private static final RecipeType<CookingPotRecipe> COOKING_TYPE = register("cooking");
    private static final RecipeType<CuttingBoardRecipe> CUTTING_TYPE = register("cutting");
    public static final Supplier<RecipeType<CookingPotRecipe>> COOKING = () -> COOKING_TYPE;
    public static final Supplier<RecipeType<CuttingBoardRecipe>> CUTTING = () -> CUTTING_TYPE;

    private ModRecipeTypes() {
    }

    private static <T extends net.minecraft.world.item.crafting.Recipe<?>> RecipeType<T> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("farmersdelight", name);
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, id, RecipeType.simple(id));
    }
}
