/*
 * Deferred register for Ratlantis items, attached to the mod bus by RatsMod; it holds one plain
 * upgrade item, also in the rats namespace.
 */
package com.github.alexthe666.rats.registry;

import com.github.alexthe666.rats.RatsMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RatlantisItemRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, RatsMod.MODID);

    /**
     * A plain Item with default properties; calling get() on it works only after item registration
     * has run.
     */
    public static final DeferredHolder<Item, Item> RAT_UPGRADE_ARCHEOLOGIST = ITEMS.register("rat_upgrade_archeologist", () -> new Item(new Item.Properties()));

    private RatlantisItemRegistry() {
    }
}
