package com.github.alexthe666.rats.server.block;

import net.minecraft.world.level.block.Block;

/**
 * A cage: a rat standing in one is kept from its work and its trips.
 */
public class RatCageBlock extends Block {
    public RatCageBlock(Properties properties) {
        super(properties);
    }
}
