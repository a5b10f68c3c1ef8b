/*
 * A JEI plugin, found through its annotation; its one registration sends crafting-recipe transfers
 * to the rat crafting table's handler.
 */
package com.github.alexthe666.rats.compat.jei;

import com.github.alexthe666.rats.RatsMod;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public class RatsJeiPlugin implements IModPlugin {
    /**
     * The id JEI knows this plugin by, in the mod's namespace.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(RatsMod.MODID, "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    // The rat crafting table takes crafting recipes; its handler accepts any recipe object.
    @Override
    @SuppressWarnings("unchecked")
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        try {
            // The double cast through the wildcard widens the crafting recipe type to
            // RecipeType<Object> so it fits the handler; it is unchecked, hence the suppression.
            registration.addRecipeTransferHandler(RatCraftingTableTransferHandler.INSTANCE, (RecipeType<Object>) (RecipeType<?>) RecipeTypes.CRAFTING);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось зарегистрировать перенос рецептов JEI для крысиного верстака", e);
            throw e;
        }
    }
}
