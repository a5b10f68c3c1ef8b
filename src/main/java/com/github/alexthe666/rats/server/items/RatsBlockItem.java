package com.github.alexthe666.rats.server.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * The item of one of the mod's block-entity blocks; it is drawn as its block entity.
 */
public class RatsBlockItem extends BlockItem {
    public RatsBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
