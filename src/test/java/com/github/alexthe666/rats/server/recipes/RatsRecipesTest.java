/*
 * Checks the rats' recipe classes against a level from Host.boot(): a chef recipe decoded from
 * JSON must report its group, type and serializer, match on its ingredient, assemble its result
 * and survive the network stream codec. An archeologist recipe with no group key must come back
 * with an empty group, and malformed JSON must throw. For smelting, the recipe manager must pick
 * the ore-nugget recipe only for a nugget that names an ore, and the plain furnace recipe for the
 * ore itself. Each test calls Host.boot() first, and the level it returns supplies registry access
 * and the recipe manager.
 */
package com.github.alexthe666.rats.server.recipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.registry.RatsRecipeRegistry;
import com.github.alexthe666.rats.server.misc.RatsItemStackData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import org.junit.jupiter.api.Test;
import standin.Host;

class RatsRecipesTest {
    /**
     * Parses a literal fixture; getAsJsonObject fails unless the text is a JSON object, so every
     * fixture here must be one.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void ratRecipesDecodeMatchAndStream() {
        ServerLevel level = Host.boot();
        // The result asks for count 2, so assemble below must give two ingots, not one.
        ChefRecipe chef = RatsRecipeRegistry.CHEF_SERIALIZER.get().codec().decode(json(
                "{\"type\":\"rats:chef\",\"group\":\"ingots\",\"ingredient\":{\"item\":\"minecraft:iron_ore\"},\"result\":{\"id\":\"minecraft:iron_ingot\",\"count\":2}}"));
        assertEquals("ingots", chef.getGroup());
        assertSame(RatsRecipeRegistry.CHEF.get(), chef.getType());
        assertSame(RatsRecipeRegistry.CHEF_SERIALIZER.get(), chef.getSerializer());
        // The ingredient alone decides: stack size and level play no part.
        assertTrue(chef.matches(new SingleRecipeInput(new ItemStack(Items.IRON_ORE, 7)), null));
        assertFalse(chef.matches(new SingleRecipeInput(new ItemStack(Items.STONE)), null));
        // ItemStack.matches compares item, count and components, so the assembled stack must be
        // exactly two iron ingots whatever the input stack size.
        ItemStack result = chef.assemble(new SingleRecipeInput(new ItemStack(Items.IRON_ORE)), level.registryAccess());
        assertTrue(ItemStack.matches(new ItemStack(Items.IRON_INGOT, 2), result));

        // The buffer carries registry access because encoding items and ingredients over the
        // network needs it.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        RatsRecipeRegistry.CHEF_SERIALIZER.get().streamCodec().encode(buf, chef);
        // Reads from a copy so the original buffer is left unread for the decode below; this pins
        // the wire format to begin with the group string.
        assertEquals("ingots", new FriendlyByteBuf(buf.copy()).readUtf());
        ChefRecipe received = RatsRecipeRegistry.CHEF_SERIALIZER.get().streamCodec().decode(buf);
        assertEquals("ingots", received.getGroup());
        // Decoding builds new objects, so the ingredient and result are compared by behaviour
        // rather than identity.
        assertTrue(received.getInputIngredient().test(new ItemStack(Items.IRON_ORE)));
        assertTrue(ItemStack.matches(chef.getResultStack(), received.getResultStack()));

        // No group key here, so the optional group falls back to its default.
        ArcheologistRecipe archeologist = RatsRecipeRegistry.ARCHEOLOGIST_SERIALIZER.get().codec().decode(json(
                "{\"type\":\"rats:archeologist\",\"ingredient\":{\"item\":\"minecraft:stone\"},\"result\":{\"id\":\"minecraft:iron_ore\"}}"));
        assertEquals("", archeologist.getGroup());
        assertSame(RatsRecipeRegistry.ARCHEOLOGIST.get(), archeologist.getType());
    }

    @Test
    void ratRecipesRefuseEmptyIngredientsAndMissingFields() {
        Host.boot();
        // An empty ingredient array must be refused even though the result is valid.
        assertThrows(JsonParseException.class, () -> RatsRecipeRegistry.CHEF_SERIALIZER.get().codec().decode(json(
                "{\"ingredient\":[],\"result\":{\"id\":\"minecraft:iron_ingot\"}}")));
        // With no result key the decode must throw, not yield a recipe with an empty result.
        assertThrows(JsonParseException.class, () -> RatsRecipeRegistry.CHEF_SERIALIZER.get().codec().decode(json(
                "{\"ingredient\":{\"item\":\"minecraft:iron_ore\"}}")));
    }

    @Test
    void oreNuggetsSmeltIntoTheirOresIngot() {
        ServerLevel level = Host.boot();
        SingleRecipeInput iron = new SingleRecipeInput(nuggetOf(level, new ItemStack(Items.IRON_ORE)));
        // orElseThrow fails the test if no smelting recipe matched the nugget.
        RecipeHolder<?> holder = level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, iron, level).orElseThrow();
        // The match must be the special nugget recipe under the id rats:ore_nugget_smelting,
        // served as the INSTANCE singleton.
        assertEquals(ResourceLocation.fromNamespaceAndPath("rats", "ore_nugget_smelting"), holder.id());
        assertSame(OreRatNuggetSmeltingRecipe.INSTANCE, holder.value());
        // The ore saved in the nugget decides the output: iron ore gives one iron ingot.
        assertTrue(ItemStack.matches(new ItemStack(Items.IRON_INGOT), OreRatNuggetSmeltingRecipe.INSTANCE.assemble(iron, level.registryAccess())));

        // Stone smelts into nothing here, and a bare nugget names no ore.
        assertTrue(level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(nuggetOf(level, new ItemStack(Items.STONE))), level).isEmpty());
        assertFalse(OreRatNuggetSmeltingRecipe.INSTANCE.matches(new SingleRecipeInput(new ItemStack(RatsItemRegistry.RAT_NUGGET_ORE.get())), level));
        // Iron ore itself is not a nugget: only the plain furnace recipe takes it.
        SingleRecipeInput ore = new SingleRecipeInput(new ItemStack(Items.IRON_ORE));
        assertFalse(OreRatNuggetSmeltingRecipe.INSTANCE.matches(ore, level));
        assertInstanceOf(net.minecraft.world.item.crafting.SmeltingRecipe.class, level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, ore, level).orElseThrow().value());
    }

    /**
     * Saves the ore stack with registry access and stores it under the key OreItem in the nugget's
     * tag through RatsItemStackData; the test above shows a nugget without this tag matches no
     * recipe.
     */
    private static ItemStack nuggetOf(ServerLevel level, ItemStack ore) {
        ItemStack nugget = new ItemStack(RatsItemRegistry.RAT_NUGGET_ORE.get());
        CompoundTag tag = new CompoundTag();
        tag.put("OreItem", RatsItemStackData.save(level.registryAccess(), ore));
        RatsItemStackData.setTag(nugget, tag);
        return nugget;
    }
}
