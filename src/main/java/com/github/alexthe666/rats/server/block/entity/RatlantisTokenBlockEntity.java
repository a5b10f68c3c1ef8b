/*
 * Counts the token's ticks and turns it by a fixed step each tick, keeping the previous angle
 * beside the current one.
 */
package com.github.alexthe666.rats.server.block.entity;

import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The token's spin, in radians, and the ticks it has stood, which its renderer grows the cheese by.
 */
public class RatlantisTokenBlockEntity extends BlockEntity {
    /**
     * At 20 ticks a second, 0.05 radians a tick makes one full turn in about 126 ticks, roughly
     * 6.3 seconds.
     */
    private static final float ROTATION_PER_TICK = 0.05F;
    public float ratRotation;
    public float ratRotationPrev;
    public int tickCount;

    public RatlantisTokenBlockEntity(BlockPos pos, BlockState state) {
        super(RatsBlockEntityRegistry.RATLANTIS_TOKEN.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, RatlantisTokenBlockEntity token) {
        token.tickCount++;
        // The angle before this tick is kept so the last step stays known; ratRotation keeps
        // growing and is never wrapped back into one turn.
        token.ratRotationPrev = token.ratRotation;
        token.ratRotation += ROTATION_PER_TICK;
    }
}
