// Stand-in for the Create mod's content: the blocks, items, entities and recipe kinds the rats' Create support reaches, registered under "create".
package com.simibubi.create;

import com.simibubi.create.content.contraptions.actors.seat.SeatBlock;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.crank.HandCrankBlock;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe;
import com.simibubi.create.content.logistics.depot.DepotBlock;
import com.simibubi.create.content.logistics.depot.DepotBlockEntity;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class CreateContent {
    /**
     * No block items are registered for these blocks, while Create gives its depot, hand crank and
     * seats items of the same ids.
     */
    public static final Block DEPOT = register(BuiltInRegistries.BLOCK, "depot", new DepotBlock(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block HAND_CRANK = register(BuiltInRegistries.BLOCK, "hand_crank", new HandCrankBlock(BlockBehaviour.Properties.of().strength(1.5F)));
    /**
     * Create registers its seats per dye colour, under ids such as white_seat; this stub registers
     * one plain seat block.
     */
    public static final Block SEAT = register(BuiltInRegistries.BLOCK, "seat", new SeatBlock(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block BELT = register(BuiltInRegistries.BLOCK, "belt", new BeltBlock(BlockBehaviour.Properties.of().strength(0.8F)));
    public static final Item ANDESITE_ALLOY = register(BuiltInRegistries.ITEM, "andesite_alloy", new Item(new Item.Properties()));
    public static final Item BRASS_INGOT = register(BuiltInRegistries.ITEM, "brass_ingot", new Item(new Item.Properties()));
    public static final Item STURDY_SHEET = register(BuiltInRegistries.ITEM, "sturdy_sheet", new Item(new Item.Properties()));
    public static final BlockEntityType<DepotBlockEntity> DEPOT_ENTITY = register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "depot", BlockEntityType.Builder.of(DepotBlockEntity::new, DEPOT).build(null));
    public static final BlockEntityType<BeltBlockEntity> BELT_ENTITY = register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "belt", BlockEntityType.Builder.of(BeltBlockEntity::new, BELT).build(null));
    public static final EntityType<SeatEntity> SEAT_ENTITY = register(BuiltInRegistries.ENTITY_TYPE, "seat", EntityType.Builder.<SeatEntity>of(SeatEntity::new, MobCategory.MISC).sized(0.25F, 0.35F).build("seat"));
    public static final RecipeType<ItemApplicationRecipe> ITEM_APPLICATION = register(BuiltInRegistries.RECIPE_TYPE, "item_application", RecipeType.simple(id("item_application")));
    public static final RecipeType<DeployerApplicationRecipe> DEPLOYING = register(BuiltInRegistries.RECIPE_TYPE, "deploying", RecipeType.simple(id("deploying")));
    public static final RecipeType<SequencedAssemblyRecipe> SEQUENCED_ASSEMBLY = register(BuiltInRegistries.RECIPE_TYPE, "sequenced_assembly", RecipeType.simple(id("sequenced_assembly")));
    public static final ItemApplicationRecipe.Serializer ITEM_APPLICATION_SERIALIZER = register(BuiltInRegistries.RECIPE_SERIALIZER, "item_application", new ItemApplicationRecipe.Serializer());
    public static final SequencedAssemblyRecipe.Serializer SEQUENCED_ASSEMBLY_SERIALIZER = register(BuiltInRegistries.RECIPE_SERIALIZER, "sequenced_assembly", new SequencedAssemblyRecipe.Serializer());
    // How many steps of its sequenced assembly an item has been through, kept on the item as Create does.
    public static final DataComponentType<Integer> SEQUENCED_ASSEMBLY_STEP = new DataComponentType<>(null, null);

    private CreateContent() {
    }

    // Touching this class registers it all, as Create's own registration would.
    public static void bootstrap() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create", path);
    }

    private static <V, T extends V> T register(Registry<V> registry, String path, T value) {
        return Registry.register(registry, id(path), value);
    }
}
