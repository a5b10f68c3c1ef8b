// Stand-in for Create's BeltHelper: items tagged create:upright_on_belt ride standing up.
package com.simibubi.create.content.kinetics.belt;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class BeltHelper {
    private static final TagKey<Item> UPRIGHT_ON_BELT = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("create", "upright_on_belt"));

    private BeltHelper() {
    }

    /**
     * Tag only here; Create also stands fluid-holding items upright.
     */
    public static boolean isItemUpright(ItemStack stack) {
        return stack.is(UPRIGHT_ON_BELT);
    }
}
