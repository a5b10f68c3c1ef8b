// Stand-in for Minecraft's Bootstrap: loads the vanilla content into the built-in registries.
package net.minecraft.server;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.carver.WorldCarver;
import net.minecraft.world.level.material.Fluids;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        // Touching each holder class runs its static registrations in the game's order.
        List.of(Blocks.AIR, Items.AIR, Fluids.EMPTY, EntityType.ITEM, BlockEntityType.BEEHIVE, DataComponents.CUSTOM_DATA, WorldCarver.CAVE,
                RecipeType.SMELTING, RecipeSerializer.SMELTING_RECIPE, Attributes.MAX_HEALTH, Enchantments.SHARPNESS);
    }
}
