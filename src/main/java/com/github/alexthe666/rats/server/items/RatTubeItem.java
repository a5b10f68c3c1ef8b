package com.github.alexthe666.rats.server.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Places a rat tube; its renderer draws it as a tube piece.
 */
public class RatTubeItem extends BlockItem {
    public RatTubeItem(Block block, Properties properties) {
        super(block, properties);
    }
}
