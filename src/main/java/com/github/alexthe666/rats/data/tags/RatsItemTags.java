/*
 * Item tag keys in the mod's namespace; the one here is rats:cheese_items, and its contents come
 * from data files, not from code.
 */
package com.github.alexthe666.rats.data.tags;

import com.github.alexthe666.rats.RatsMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class RatsItemTags {
    public static final TagKey<Item> CHEESE_ITEMS = create("cheese_items");

    private RatsItemTags() {
    }

    /**
     * For example "cheese_items" gives the item tag rats:cheese_items.
     */
    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(RatsMod.MODID, name));
    }
}
