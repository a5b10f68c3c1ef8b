/*
 * Registers the mod's blocks into a deferred block register and, for each block added through the
 * helpers, an item with the same id into RatsItemRegistry.ITEMS. Each holder is a lazy handle that
 * can be resolved only once its registry has been filled. The two-argument register picks the item
 * class from the kind of block, and it ends in the three-argument form, which takes any item
 * factory. Both registers must receive these entries before the game fills its registries, so this
 * class has to be loaded early.
 */
package com.github.alexthe666.rats.registry;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.RatCageBlock;
import com.github.alexthe666.rats.server.block.RatCheeseFeederBlock;
import com.github.alexthe666.rats.server.block.RatHoleBlock;
import com.github.alexthe666.rats.server.block.RatHouseBlock;
import com.github.alexthe666.rats.server.block.RatMachineBlock;
import com.github.alexthe666.rats.server.block.RatQuarryBlock;
import com.github.alexthe666.rats.server.block.RatQuarryPlatformBlock;
import com.github.alexthe666.rats.server.block.RatTrapBlock;
import com.github.alexthe666.rats.server.block.RatlantisTokenBlock;
import com.github.alexthe666.rats.server.block.RatTubeBlock;
import com.github.alexthe666.rats.server.block.entity.AutoCurdlerBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatCageWheelBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatCraftingTableBlockEntity;
import com.github.alexthe666.rats.server.block.entity.UpgradeCombinerBlockEntity;
import com.github.alexthe666.rats.server.items.RatTubeItem;
import com.github.alexthe666.rats.server.items.RatsBlockItem;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RatsBlockRegistry {
    /**
     * Created with the mod id as namespace, so each name below becomes an id under that namespace.
     * The register must be attached to the mod event bus before anything here takes effect.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, RatsMod.MODID);

    // Removed content stays registered so old worlds still load it; RatsRemovedContent lists it.
    public static final DeferredHolder<Block, RatTrapBlock> RAT_TRAP = register("rat_trap", () -> new RatTrapBlock(Block.Properties.of().strength(1.0F)));
    /**
     * strength sets hardness and blast resistance together, so machines at 5.0 take longer to
     * break than the 1.0 blocks. The constructor reference is stored by RatMachineBlock and called
     * once for each placed block.
     */
    public static final DeferredHolder<Block, RatMachineBlock> UPGRADE_COMBINER = register("upgrade_combiner", () -> new RatMachineBlock(Block.Properties.of().strength(5.0F), UpgradeCombinerBlockEntity::new));
    /**
     * A plain Block with no block entity, so the default helper gives it an ordinary BlockItem.
     */
    public static final DeferredHolder<Block, Block> UPGRADE_SEPARATOR = register("upgrade_separator", () -> new Block(Block.Properties.of().strength(5.0F)));
    public static final DeferredHolder<Block, RatCheeseFeederBlock> RAT_CHEESE_FEEDER = register("rat_cheese_feeder", () -> new RatCheeseFeederBlock(Block.Properties.of().strength(2.0F)));
    public static final DeferredHolder<Block, RatHouseBlock> RAT_HOUSE = register("rat_house", () -> new RatHouseBlock(Block.Properties.of().strength(1.0F)));
    public static final DeferredHolder<Block, RatCageBlock> RAT_CAGE = register("rat_cage", () -> new RatCageBlock(Block.Properties.of().strength(1.0F)));
    public static final DeferredHolder<Block, RatHoleBlock> RAT_HOLE = register("rat_hole", () -> new RatHoleBlock(Block.Properties.of().strength(1.0F)));
    public static final DeferredHolder<Block, RatQuarryBlock> RAT_QUARRY = register("rat_quarry", () -> new RatQuarryBlock(Block.Properties.of().strength(2.0F)));
    public static final DeferredHolder<Block, RatQuarryPlatformBlock> RAT_QUARRY_PLATFORM = register("rat_quarry_platform", () -> new RatQuarryPlatformBlock(Block.Properties.of().strength(1.0F)));
    public static final DeferredHolder<Block, RatMachineBlock> AUTO_CURDLER = register("auto_curdler", () -> new RatMachineBlock(Block.Properties.of().strength(5.0F), AutoCurdlerBlockEntity::new));
    public static final DeferredHolder<Block, RatMachineBlock> RAT_CRAFTING_TABLE = register("rat_crafting_table", () -> new RatMachineBlock(Block.Properties.of().strength(2.5F), RatCraftingTableBlockEntity::new));
    public static final DeferredHolder<Block, RatMachineBlock> RAT_CAGE_WHEEL = register("rat_cage_wheel", () -> new RatMachineBlock(Block.Properties.of().strength(1.0F), RatCageWheelBlockEntity::new));
    public static final DeferredHolder<Block, Block> MARBLED_CHEESE_RAW = register("marbled_cheese_raw", () -> new Block(Block.Properties.of().strength(1.0F)));
    public static final DeferredHolder<Block, RatlantisTokenBlock> RATLANTIS_TOKEN = register("ratlantis_token", () -> new RatlantisTokenBlock(Block.Properties.of().strength(1.0F)));
    /**
     * The only entry that passes its own item factory, so RatTubeItem is used and the EntityBlock
     * check in the two-argument register never runs for it.
     */
    public static final DeferredHolder<Block, RatTubeBlock> RAT_TUBE_COLOR = register("rat_tube_color", () -> new RatTubeBlock(Block.Properties.of().strength(0.9F)), block -> new RatTubeItem(block, new Item.Properties()));

    private RatsBlockRegistry() {
    }

    // Each block gets an item of the same id; a block-entity block's item is drawn as its block entity.
    private static <T extends Block> DeferredHolder<Block, T> register(String name, Supplier<T> block) {
        // Worked through: RatHouseBlock implements EntityBlock, so RAT_HOUSE gets a RatsBlockItem.
        // RatCageBlock only extends Block, so RAT_CAGE gets a BlockItem. The test runs on the
        // built block inside the item supplier, not at class load.
        return register(name, block, registered -> registered instanceof EntityBlock ? new RatsBlockItem(registered, new Item.Properties()) : new BlockItem(registered, new Item.Properties()));
    }

    private static <T extends Block> DeferredHolder<Block, T> register(String name, Supplier<T> block, Function<T, ? extends Item> item) {
        DeferredHolder<Block, T> holder = BLOCKS.register(name, block);
        // holder.get() waits inside the supplier because the block exists only once the block
        // registry is filled, which happens before items are built. Calling it at class load would
        // fail.
        RatsItemRegistry.ITEMS.register(name, () -> item.apply(holder.get()));
        return holder;
    }
}
