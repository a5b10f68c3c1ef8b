package com.github.alexthe666.rats.server.items;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.misc.RatsItemStackData;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/**
 * A nugget that remembers, in its custom data, the ore a rat dug it from.
 */
public class OreRatNuggetItem extends Item {
    // The ore stack, saved by RatsItemStackData, under this key of the nugget's custom data.
    private static final String ORE_ITEM = "OreItem";

    public OreRatNuggetItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * What the carried ore smelts into, or EMPTY when the nugget carries nothing smeltable.
     */
    public static ItemStack getIngot(Level level, ItemStack nugget) {
        try {
            ItemStack ore = RatsItemStackData.parse(level.registryAccess(), RatsItemStackData.getTag(nugget).getCompound(ORE_ITEM));
            if (ore.isEmpty()) {
                return ItemStack.EMPTY;
            }
            SingleRecipeInput input = new SingleRecipeInput(ore);
            return level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, input, level)
                    .map(holder -> holder.value().assemble(input, level.registryAccess()))
                    .orElse(ItemStack.EMPTY);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось получить слиток из рудного самородка {}", nugget, e);
            throw e;
        }
    }
}
