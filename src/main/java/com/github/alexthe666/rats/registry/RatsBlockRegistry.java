package com.github.alexthe666.rats.registry;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.RatCageBlock;
import com.github.alexthe666.rats.server.block.RatCheeseFeederBlock;
import com.github.alexthe666.rats.server.block.RatHouseBlock;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RatsBlockRegistry {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, RatsMod.MODID);

    // Removed content stays registered so old worlds still load it; RatsRemovedContent lists it.
    public static final DeferredHolder<Block, Block> RAT_TRAP = register("rat_trap", () -> new Block(Block.Properties.of().strength(1.0F)));
    public static final DeferredHolder<Block, Block> UPGRADE_COMBINER = register("upgrade_combiner", () -> new Block(Block.Properties.of().strength(5.0F)));
    public static final DeferredHolder<Block, Block> UPGRADE_SEPARATOR = register("upgrade_separator", () -> new Block(Block.Properties.of().strength(5.0F)));
    public static final DeferredHolder<Block, RatCheeseFeederBlock> RAT_CHEESE_FEEDER = register("rat_cheese_feeder", () -> new RatCheeseFeederBlock(Block.Properties.of().strength(2.0F)));
    public static final DeferredHolder<Block, RatHouseBlock> RAT_HOUSE = register("rat_house", () -> new RatHouseBlock(Block.Properties.of().strength(1.0F)));
    public static final DeferredHolder<Block, RatCageBlock> RAT_CAGE = register("rat_cage", () -> new RatCageBlock(Block.Properties.of().strength(1.0F)));

    private RatsBlockRegistry() {
    }

    // Each block gets an item of the same id.
    private static <T extends Block> DeferredHolder<Block, T> register(String name, Supplier<T> block) {
        DeferredHolder<Block, T> holder = BLOCKS.register(name, block);
        RatsItemRegistry.ITEMS.register(name, () -> new BlockItem(holder.get(), new Item.Properties()));
        return holder;
    }
}
