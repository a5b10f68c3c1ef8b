/*
 * Registers the chef and archeologist recipe types with their serializers, plus a serializer for
 * ore nugget smelting, which has no type here. Types and serializers live in separate registries,
 * so the shared name chef does not clash. Recipe JSON picks its serializer by id. Lookups by type
 * find the recipes whose getType returns the matching holder's value.
 */
package com.github.alexthe666.rats.registry;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.recipes.ArcheologistRecipe;
import com.github.alexthe666.rats.server.recipes.ChefRecipe;
import com.github.alexthe666.rats.server.recipes.OreRatNuggetSmeltingRecipe;
import com.github.alexthe666.rats.server.recipes.RatsRecipeSerializer;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RatsRecipeRegistry {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(Registries.RECIPE_TYPE, RatsMod.MODID);
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, RatsMod.MODID);

    public static final DeferredHolder<RecipeType<?>, RecipeType<ChefRecipe>> CHEF = type("chef");
    public static final DeferredHolder<RecipeType<?>, RecipeType<ArcheologistRecipe>> ARCHEOLOGIST = type("archeologist");

    /**
     * RatsRecipeSerializer is given each recipe's constructor, so one serializer class serves both
     * recipe kinds.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RatsRecipeSerializer<ChefRecipe>> CHEF_SERIALIZER = RECIPE_SERIALIZERS.register("chef", () -> new RatsRecipeSerializer<>(ChefRecipe::new));
    public static final DeferredHolder<RecipeSerializer<?>, RatsRecipeSerializer<ArcheologistRecipe>> ARCHEOLOGIST_SERIALIZER = RECIPE_SERIALIZERS.register("archeologist", () -> new RatsRecipeSerializer<>(ArcheologistRecipe::new));
    // The recipe has no fields, so both codecs always give the one shared instance.
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<OreRatNuggetSmeltingRecipe>> ORE_NUGGET_SMELTING_SERIALIZER = RECIPE_SERIALIZERS.register("ore_nugget_smelting", () -> new RecipeSerializer<>() {
        @Override
        public MapCodec<OreRatNuggetSmeltingRecipe> codec() {
            return OreRatNuggetSmeltingRecipe.CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, OreRatNuggetSmeltingRecipe> streamCodec() {
            // StreamCodec.unit writes nothing to the buffer and decodes to the given value, so
            // sending this recipe to clients costs no bytes.
            return StreamCodec.unit(OreRatNuggetSmeltingRecipe.INSTANCE);
        }
    });

    private RatsRecipeRegistry() {
    }

    private static <T extends Recipe<?>> DeferredHolder<RecipeType<?>, RecipeType<T>> type(String name) {
        // The id joins the mod id with the given name, so type("chef") yields the mod id with path
        // chef. That id is also the string the type's toString returns.
        return RECIPE_TYPES.register(name, () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath(RatsMod.MODID, name)));
    }
}
