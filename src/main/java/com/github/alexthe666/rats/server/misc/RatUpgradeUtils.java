package com.github.alexthe666.rats.server.misc;

import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Looks through a rat's three upgrade slots (inventory slots 3–5).
 */
public final class RatUpgradeUtils {
    private RatUpgradeUtils() {
    }

    public static boolean hasUpgrade(TamedRat rat, Item upgrade) {
        return !getUpgrade(rat, upgrade).isEmpty();
    }

    // Never null: EMPTY when no slot holds the upgrade.
    public static ItemStack getUpgrade(TamedRat rat, Item upgrade) {
        for (int slot = TamedRat.FIRST_UPGRADE_SLOT; slot < rat.getInventory().getContainerSize(); slot++) {
            ItemStack stack = rat.getInventory().getItem(slot);
            if (stack.is(upgrade)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }
}
