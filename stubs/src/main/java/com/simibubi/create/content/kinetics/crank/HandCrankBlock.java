// Stand-in for Create's hand crank: each use turns it once.
package com.simibubi.create.content.kinetics.crank;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class HandCrankBlock extends Block {
    // A quarter turn a use, round and round.
    public static final IntegerProperty TURN = IntegerProperty.create("turn", 0, 3);

    public HandCrankBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TURN);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Each use only cycles TURN 0→1→2→3→0, so 3 becomes 0. Create's hand crank makes
        // rotational power through its block entity instead.
        level.setBlock(pos, state.setValue(TURN, (state.getValue(TURN) + 1) % 4), 3);
        return InteractionResult.SUCCESS;
    }
}
