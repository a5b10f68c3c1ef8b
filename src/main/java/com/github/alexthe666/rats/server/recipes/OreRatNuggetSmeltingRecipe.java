/*
 * Smelting recipe that turns an ore rat nugget into whatever ingot OreRatNuggetItem.getIngot
 * resolves for it. One shared instance is used, and the codec decodes to it without reading any
 * fields. matches stores the level it receives in a static field, and assemble reads it back
 * because it only gets a holder lookup. So matches must run before assemble, or the output is
 * empty.
 */
package com.github.alexthe666.rats.server.recipes;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.registry.RatsRecipeRegistry;
import com.github.alexthe666.rats.server.items.OreRatNuggetItem;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class OreRatNuggetSmeltingRecipe extends AbstractCookingRecipe
{
    public static final OreRatNuggetSmeltingRecipe INSTANCE = new OreRatNuggetSmeltingRecipe();
    /**
     * point(INSTANCE) supplies the singleton with no fields, so every recipe entry for this
     * serializer decodes to the same object.
     */
    public static final MapCodec<OreRatNuggetSmeltingRecipe> CODEC = RecordCodecBuilder.mapCodec(inst -> inst
        .group(
            RecordCodecBuilder.point(INSTANCE)
        )
        .apply(inst, (recipe) -> recipe)
    );

    // Level from the last matches call; assemble receives no level of its own
    @Nullable
    private static Level matchLevel;

    private OreRatNuggetSmeltingRecipe()
    {
        // Fixed values are 0.7 experience and 200 ticks of cooking. The iron ingot is the nominal
        // result; the real output comes from assemble.
        super(RecipeType.SMELTING, "", CookingBookCategory.MISC, Ingredient.of(RatsItemRegistry.RAT_NUGGET_ORE.get()), new ItemStack(Items.IRON_INGOT), 0.7F, 200);
    }

    @Override
    public boolean matches(SingleRecipeInput container, Level level)
    {
        try
        {
            matchLevel = level;
            // Matches only a rat nugget ore stack whose getIngot result is non-empty. Any
            // exception is logged and counts as no match.
            return container.item().is(RatsItemRegistry.RAT_NUGGET_ORE.get()) && !OreRatNuggetItem.getIngot(level, container.item()).isEmpty();
        }
        catch (Exception e)
        {
            RatsMod.LOGGER.error("OreRatNuggetSmeltingRecipe.matches: {}", e.getMessage(), e);
            return false;
        }
    }

    @Override
    public ItemStack assemble(SingleRecipeInput container, HolderLookup.Provider holderLookup)
    {
        try
        {
            // With no level stored, the exception thrown here is caught below and the result
            // becomes an empty stack.
            if (matchLevel == null)
                throw new IllegalStateException("matchLevel is not initialized");
            // Returns a copy, so changes to the output stack never reach the stack that getIngot
            // returned.
            return OreRatNuggetItem.getIngot(matchLevel, container.item()).copy();
        }
        catch (Exception e)
        {
            RatsMod.LOGGER.error("OreRatNuggetSmeltingRecipe.assemble: {}", e.getMessage(), e);
            return ItemStack.EMPTY;
        }
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider holderLookup)
    {
        return new ItemStack(Items.IRON_INGOT);
    }

    @Override
    public RecipeSerializer<?> getSerializer()
    {
        return RatsRecipeRegistry.ORE_NUGGET_SMELTING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType()
    {
        return RecipeType.SMELTING;
    }

    @Override
    public boolean isSpecial()
    {
        return true;
    }
}
