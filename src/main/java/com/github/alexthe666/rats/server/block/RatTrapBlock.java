package com.github.alexthe666.rats.server.block;

import net.minecraft.world.level.block.Block;

/**
 * A trap rats can walk through.
 */
public class RatTrapBlock extends Block {
    public RatTrapBlock(Properties properties) {
        super(properties);
    }
}
