/*
 * Registers the two menu types the mod opens. The crafting table's client menu is built from the
 * window id and the player inventory alone, while the rat menu's client side also receives a
 * buffer from the server.
 */
package com.github.alexthe666.rats.registry;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.inventory.RatCraftingTableMenu;
import com.github.alexthe666.rats.server.inventory.RatMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RatsMenuRegistry {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, RatsMod.MODID);

    public static final DeferredHolder<MenuType<?>, MenuType<RatCraftingTableMenu>> RAT_CRAFTING_TABLE_CONTAINER = MENUS.register("rat_crafting_table",
            () -> new MenuType<>(RatCraftingTableMenu::new, FeatureFlagSet.of()));
    // The client's copy reads the rat's entity id from the data the server sends with the menu.
    public static final DeferredHolder<MenuType<?>, MenuType<RatMenu>> RAT_CONTAINER = MENUS.register("rat", () -> IMenuTypeExtension.create(RatMenu::new));

    private RatsMenuRegistry() {
    }
}
