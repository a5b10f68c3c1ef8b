// Stand-in for the Farmer's Delight mod's content: its work blocks, three items and two recipe kinds, registered under "farmersdelight".
package vectorwing.farmersdelight.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import vectorwing.farmersdelight.common.block.CookingPotBlock;
import vectorwing.farmersdelight.common.block.CuttingBoardBlock;
import vectorwing.farmersdelight.common.block.SkilletBlock;
import vectorwing.farmersdelight.common.block.StoveBlock;
import vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity;
import vectorwing.farmersdelight.common.block.entity.CuttingBoardBlockEntity;
import vectorwing.farmersdelight.common.block.entity.SkilletBlockEntity;
import vectorwing.farmersdelight.common.block.entity.StoveBlockEntity;
import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;
import vectorwing.farmersdelight.common.crafting.CuttingBoardRecipe;
import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

public final class FarmersDelightContent {
    /**
     * Everything is registered straight into the built-in registries when this class initializes,
     * whereas Farmer's Delight registers through deferred registers.
     */
    public static final Block STOVE = register(BuiltInRegistries.BLOCK, "stove", new StoveBlock(BlockBehaviour.Properties.of().strength(3.5F)));
    public static final Block SKILLET = register(BuiltInRegistries.BLOCK, "skillet", new SkilletBlock(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block COOKING_POT = register(BuiltInRegistries.BLOCK, "cooking_pot", new CookingPotBlock(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block CUTTING_BOARD = register(BuiltInRegistries.BLOCK, "cutting_board", new CuttingBoardBlock(BlockBehaviour.Properties.of().strength(2.0F)));
    /**
     * These are plain items without food properties, so neither the stew nor the minced beef can
     * be eaten here, unlike in Farmer's Delight.
     */
    public static final Item BEEF_STEW = register(BuiltInRegistries.ITEM, "beef_stew", new Item(new Item.Properties().stacksTo(16)));
    public static final Item MINCED_BEEF = register(BuiltInRegistries.ITEM, "minced_beef", new Item(new Item.Properties()));
    /**
     * A plain item with durability, not a knife tool as in Farmer's Delight.
     */
    public static final Item FLINT_KNIFE = register(BuiltInRegistries.ITEM, "flint_knife", new Item(new Item.Properties().durability(100)));
    public static final BlockEntityType<StoveBlockEntity> STOVE_ENTITY = register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "stove", BlockEntityType.Builder.of(StoveBlockEntity::new, STOVE).build(null));
    public static final BlockEntityType<SkilletBlockEntity> SKILLET_ENTITY = register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "skillet", BlockEntityType.Builder.of(SkilletBlockEntity::new, SKILLET).build(null));
    public static final BlockEntityType<CookingPotBlockEntity> COOKING_POT_ENTITY = register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "cooking_pot", BlockEntityType.Builder.of(CookingPotBlockEntity::new, COOKING_POT).build(null));
    public static final BlockEntityType<CuttingBoardBlockEntity> CUTTING_BOARD_ENTITY = register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "cutting_board", BlockEntityType.Builder.of(CuttingBoardBlockEntity::new, CUTTING_BOARD).build(null));
    public static final CookingPotRecipe.Serializer COOKING_SERIALIZER = register(BuiltInRegistries.RECIPE_SERIALIZER, "cooking", new CookingPotRecipe.Serializer());
    public static final CuttingBoardRecipe.Serializer CUTTING_SERIALIZER = register(BuiltInRegistries.RECIPE_SERIALIZER, "cutting", new CuttingBoardRecipe.Serializer());

    private FarmersDelightContent() {
    }

    // Touching this class registers it all, as Farmer's Delight's own registration would.
    public static void bootstrap() {
        ModRecipeTypes.COOKING.get();
    }

    private static <V, T extends V> T register(Registry<V> registry, String path, T value) {
        return Registry.register(registry, ResourceLocation.fromNamespaceAndPath("farmersdelight", path), value);
    }
}
