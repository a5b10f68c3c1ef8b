package com.github.alexthe666.rats.server.block;

import net.minecraft.world.level.block.Block;

/**
 * A platform a quarry leaves for its rats to stand on.
 */
public class RatQuarryPlatformBlock extends Block {
    public RatQuarryPlatformBlock(Properties properties) {
        super(properties);
    }
}
