// Stand-in for Minecraft's Enchantments: a few enchantments of the enchanting table.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft's enchantments are resource keys; these are holders carrying only a maximum level.
 */
public final class Enchantments {
    public static final Holder<Enchantment> SHARPNESS = register("sharpness", 5);
    public static final Holder<Enchantment> UNBREAKING = register("unbreaking", 3);
    public static final Holder<Enchantment> EFFICIENCY = register("efficiency", 5);

    private Enchantments() {
    }

    private static Holder<Enchantment> register(String name, int maxLevel) {
        return Registry.registerForHolder(BuiltInRegistries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name), new Enchantment(maxLevel));
    }
}
